/*
 * Holds one level, in dB, as a public mutable field.
 */
package telvetro.toolbox.decibel.object;

/**
 * One sound level reading, in dB.
 */
public class DecibelData {
	public float decibel;

	public DecibelData(float decibel) {
		this.decibel = decibel;
	}
}
