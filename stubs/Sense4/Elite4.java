// Stand-in for the lock device's driver: no lock is attached here.
package Sense4;

public class Elite4 {

	/**
	 * The attached lock's serial, null where no lock is attached.
	 */
	public static byte[] readElite4Serial() {
		return null;
	}
}
