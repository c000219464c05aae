/*
 * Computes single discrete Fourier bins by summing each sample times cos minus i·sin from a lookup
 * table. Index i*k gives angle 2π·i·k/73 in TrigTable and 2π·i·k/24 in SmallTrigTable. Each
 * variant starts from a zero Complex and accumulates into it in place.
 */
package rfid.ivrjack.algorithm;

public class FourierTransform {
	public static Complex transform(Complex[] buf,int k){
		int n=buf.length;
		Complex result = new Complex(0.0f,0.0f);
		
		for(int i=0;i<n;i++){
			// The twiddle factor is multiplied in place and then added, so buf[i] itself is left
			// unchanged.
			result.add(new Complex((float)TrigTable.cos(i*k),(float)-TrigTable.sin(i*k)).multiply(buf[i]));
		}
		return result;
		
	}
	
	public static Complex transform(short[] buf,int k){	
		Complex[] converted = new Complex[buf.length];
		
		for(int i=0;i<converted.length;i++){
			converted[i]=new Complex(buf[i],0.0f);
		}
		return transform(converted,k);
	}
	
	public static Complex transformWindow(short buf[],int offset,int k){
		Complex result = new Complex(0.0f,0.0f);
		int bound= 73;
		for(int i=0;i<bound;i++){
			// With k=3, i runs 0..72 and table indices run 0..216, which is three full cycles over
			// the 73-sample window; offset+72 must lie inside buf.
			result.add((float)(TrigTable.cos(i*k)*buf[i+offset]),(float)(-TrigTable.sin(i*k)*buf[i+offset]));
		}
		return result;
		
	}
	
	public static void main(String[] args){
		System.out.println("hello in main");
		
	}
	
	public static Complex[] transformEach(Complex[] buf){
		int n=buf.length;
		Complex[] results=new Complex[n];
		for(int k=0;k<n;k++){
			results[k]=transform(buf, k);
		}
		
		return results;
	}
	
	public static Complex transformBin(short[] buf,int k){
		Complex result = new Complex(0.0f,0.0f);
		for(int i=0;i<buf.length;i++){
			result.add((float)(TrigTable.cos(i*k)*buf[i]),(float)(-TrigTable.sin(i*k)*buf[i])); //pseudo-transform, using only magnitude values (no complex)
		}
		return result;
	}
	public static Complex transformShort(short[] buf,int k){
		Complex result = new Complex(0.0f,0.0f);
		for(int i=0;i<buf.length;i++){
			result.add((float)(SmallTrigTable.cos(i*k)*buf[i]),(float)(-SmallTrigTable.sin(i*k)*buf[i])); //pseudo-transform, using only magnitude values (no complex)
		}
		return result;
	}
}
