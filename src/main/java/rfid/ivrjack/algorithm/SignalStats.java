/*
 * Integer statistics over a window: deviation is Σx² − (Σx)²/n with truncation, so {1,2,3} gives
 * 14 − 36/3 = 2 and variance 2/3 = 0. A length of zero throws ArithmeticException.
 */
package rfid.ivrjack.algorithm;

public class SignalStats {

	public static long sumOfSquares(short[] buf,int offset,int length){
		long result=0;
		for(int i=0;i<length;i++){
			result+=buf[i+offset]*buf[i+offset];
		}
		return result;
	}
	public static long squareOfSumOverN(short[] buf,int offset,int length){
		long result=0;
		for(int i=0;i<length;i++){
			result+=buf[i+offset];
		}
		return result*result/length;
	}
	public static long sumSquaredDeviation(short[] buf,int offset,int length){
		return sumOfSquares(buf,offset,length)-squareOfSumOverN(buf,offset,length);
	}
	public static long variance(short[] buf,int offset,int length){
		return sumSquaredDeviation(buf,offset,length)/length;
	}
}
