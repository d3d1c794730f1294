/*
 * Eager singleton: the one instance is built when the class loads and is returned typed as
 * AbstractIsoMsgFactory.
 */
package com.tormerix.packet8583.factory;

/**
 * The one shared 8583 pack/unpack engine.
 */
public class IsoMsgFactory extends AbstractIsoMsgFactory {

	private static final IsoMsgFactory INSTANCE = new IsoMsgFactory();

	private IsoMsgFactory() {
	}

	public static AbstractIsoMsgFactory getInstance() {
		return INSTANCE;
	}
}
