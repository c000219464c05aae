/*
 * Precomputed sine and cosine tables where index j holds the value at angle 2π·j/24, used by
 * FourierTransform.transformShort.
 */
package rfid.ivrjack.algorithm;

public class SmallTrigTable {
	private static int points=24;
	private static int stepA=1;
	private static int stepB=2;
	
	/**
	 * Holds 47 entries so that index 46 (stepB times 23) fits; stepA fills 0..23 and stepB fills
	 * the even indices up to 46.
	 */
	private static int tableSize=2*(points-1)+1;
	
	private static double[] sinTable = new double[tableSize];
	private static double[] cosTable = new double[tableSize];
	
	static{		
		for(int i=0;i<points;i++){
			double sinA=Math.sin(2.0*Math.PI*i*stepA/points);
			double sinB=Math.sin(2.0*Math.PI*i*stepB/points);
			double cosA=Math.cos(2.0*Math.PI*i*stepA/points);
			double cosB=Math.cos(2.0*Math.PI*i*stepB/points);
			
			sinTable[i*stepA] = sinA;
			sinTable[i*stepB] = sinB;
			cosTable[i*stepA] = cosA;
			cosTable[i*stepB] = cosB;
			
			
		}
	}
	public static double sin(int x){
		return sinTable[x];
	}
	public static double cos(int x){
		return cosTable[x];
	}

}
