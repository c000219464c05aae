/*
 * Lookup tables where index j holds the sine or cosine of 2π·j/73, so FourierTransform can use i*k
 * directly as the index.
 */
package rfid.ivrjack.algorithm;

public final class TrigTable {
	private static int points=73;
	private static int stepA=3;
	private static int stepB=6;
	
	/**
	 * 433 entries reach 6·72; indices that the static block does not fill read as 0.0.
	 */
	private static int tableSize=6*(points-1)+1;
	
	private static double[] sinTable = new double[tableSize];
	private static double[] cosTable = new double[tableSize];
	
	// only indices that are multiples of stepA or stepB are filled
	static{		
		for(int i=0;i<points;i++){
			// Dividing i*stepA by points keeps the stored angle equal to 2π times the index over
			// 73.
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
