package rfid.ivrjack.algorithm;

public class Complex {
	public float real;
	public float imaginary;
	
	public Complex(float r,float i){
		real=r;
		imaginary=i;
	}
	
	public double magnitude(){
		return Math.sqrt(real*real+imaginary*imaginary);
	}
	
	/**
	 * Both add overloads mutate this instance and return it for chaining.
	 */
	public Complex add(float r,float i){
		real+=r;
		imaginary+=i;
		return this;
	}
	public Complex add(Complex operand){
		real+=operand.real;
		imaginary+=operand.imaginary;
		return this;
	}
	public Complex multiply(Complex operand){
		// Temporaries are needed because real is used again after it would be overwritten.
		float tempReal = real * operand.real - imaginary * operand.imaginary;
		float tempImaginary = real * operand.imaginary + imaginary * operand.real;

		this.real=tempReal;
		this.imaginary=tempImaginary;
		return this;
	}
}
