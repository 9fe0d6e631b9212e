// Stand-in for the product's script aggregate: files served together, with an optional Transmitter.
package com.fr.stable.bridge;

public class Aggregate {

	private final String[] files;
	private final Transmitter transmitter;

	public Aggregate(String[] files, Transmitter transmitter) {
		this.files = files;
		this.transmitter = transmitter;
	}

	public String[] getFiles() {
		return files;
	}

	public Transmitter getTransmitter() {
		return transmitter;
	}
}
