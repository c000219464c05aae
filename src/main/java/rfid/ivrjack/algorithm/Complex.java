package rfid.ivrjack.algorithm;

public class Complex {
	public float real;
	public float imaginary;
	/**
	 * The signed value of this number as a real signal: kept equal to real by every operation.
	 */
	public float value;
	
	public Complex(float r,float i){
		real=r;
		imaginary=i;
		value=real;
	}
	
	public double magnitude(){
		return Math.sqrt(real*real+imaginary*imaginary);
	}
	
	/** Same as magnitude. */
	public double amplitude(){
		return magnitude();
	}
	
	/**
	 * Both add overloads mutate this instance and return it for chaining.
	 */
	public Complex add(float r,float i){
		real+=r;
		imaginary+=i;
		value=real;
		return this;
	}
	public Complex add(Complex operand){
		real+=operand.real;
		imaginary+=operand.imaginary;
		value=real;
		return this;
	}
	public Complex multiply(Complex operand){
		// Temporaries are needed because real is used again after it would be overwritten.
		float tempReal = real * operand.real - imaginary * operand.imaginary;
		float tempImaginary = real * operand.imaginary + imaginary * operand.real;

		this.real=tempReal;
		this.imaginary=tempImaginary;
		value=real;
		return this;
	}
}
