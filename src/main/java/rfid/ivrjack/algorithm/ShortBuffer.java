/*
 * Growable array of 16-bit samples: appends grow storage on demand, toArray copies out the filled
 * part, and writeTo emits each value as two big-endian bytes. The mutators share one lock on the
 * instance.
 */
package rfid.ivrjack.algorithm;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ShortBuffer {
	private short[] data;
	private int size;
	
	public ShortBuffer(){
		data = new short[32];
	}
	public ShortBuffer(int capacity){
		if (capacity < 0) {
            throw new IllegalArgumentException("size < 0");
        }
		data = new short[capacity]; 	
	}
	
	private void ensureCapacity(int space){
		if (size + space > data.length) {
            // Grows to twice the needed size: a full 32-slot buffer that appends one value becomes
            // 66 slots, and a zero-capacity buffer becomes 2.
            short[] copy = new short[(size + space)*2];
            System.arraycopy(data, 0, copy, 0, size);
            data = copy;
        }
	}
	
	public synchronized void clear(){
		// The array is kept, so its capacity is reused.
		size=0;
	}
	public synchronized void writeTo(OutputStream oStream) throws IOException{
		DataOutputStream dataOut = new DataOutputStream(oStream);
		
		for(int i=0;i<size;i++){
			dataOut.writeShort(data[i]);
		}
	}
	public synchronized void append(short d){
		if(size == data.length){
			ensureCapacity(1);
		}
		data[size++]=d;
	}
	
	public synchronized void append(short[] appendee, int offset, int length){
		// The OR of offset and length is negative when either one is negative.
		if ((offset | length) < 0 || offset > appendee.length
            || appendee.length - offset < length) {
            throw new ArrayIndexOutOfBoundsException();
        }
		if(length==0){
			return;
		}
		ensureCapacity(length);
		System.arraycopy(appendee, offset, data, size, length);
		size+=length;		
	}

	public int size(){
		return size;
	}
	
	public synchronized short[] toArray(){
		short[] result = new short[size];
		System.arraycopy(data, 0, result, 0, size);
		return result;
	}
}
