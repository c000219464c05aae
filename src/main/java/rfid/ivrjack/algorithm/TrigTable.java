package rfid.ivrjack.algorithm;

public final class TrigTable {
	private static int points=73;
	private static int stepA=3;
	private static int stepB=6;
	
	/**
	 * 6*72+1 = 433 slots, enough for i*stepB up to 432.
	 */
	private static int tableSize=6*(points-1)+1;
	
	private static double[] sinTable = new double[tableSize];
	private static double[] cosTable = new double[tableSize];
	
	// only indices that are multiples of stepA or stepB are filled
	static{		
		for(int i=0;i<points;i++){
			double a=Math.sin(2.0*Math.PI*i*stepA/points);
			double b=Math.sin(2.0*Math.PI*i*stepB/points);
			double a2=Math.cos(2.0*Math.PI*i*stepA/points);
			double b2=Math.cos(2.0*Math.PI*i*stepB/points);
			
			// Entry x always holds sin(2*pi*x/73) whichever step writes it, so overlapping writes
			// agree. Only multiples of 3 are set; others stay 0.
			sinTable[i*stepA] = a;
			sinTable[i*stepB] = b;
			cosTable[i*stepA] = a2;
			cosTable[i*stepB] = b2;
			
			
		}
	}
	public static double sin(int x){
		return sinTable[x];
	}
	public static double cos(int x){
		return cosTable[x];
	}

}
