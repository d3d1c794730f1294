/*
 * A list of IsoField entries that also carries a compress setting. It offers case-insensitive
 * lookup by id, a count of checked fields, and a deep copy made by serializing the list and
 * reading it back.
 */
package com.tormerix.packet8583.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.List;

public class IsoPackageChild extends LinkedList<IsoField> implements Cloneable {

	private static final long serialVersionUID = 2715585287358366066L;

	public static final String COMPRESS = "compress";

	private String compress;

	public List<IsoField> getFields() {
		return this;
	}

	public IsoField getIsoField(String id) {
		for (IsoField field : this) {
			// Returns the first match ignoring case, or null when no field has the id.
			if (field.getId().equalsIgnoreCase(id)) {
				return field;
			}
		}
		return null;
	}

	/**
	 * True only for the exact lowercase string "true"; compress must be set first, since a null
	 * value throws NullPointerException.
	 */
	public boolean ifCompress() {
		return compress.equals("true");
	}

	/**
	 * The round trip through Java serialization copies every IsoField and the compress field, so
	 * IsoField must be serializable. Otherwise the write fails, and the exception is rethrown
	 * unchecked.
	 */
	public IsoPackageChild deepClone() {
		IsoPackageChild isoPkg = null;

		ByteArrayOutputStream byteOut = null;
		ObjectOutputStream objOut = null;
		ByteArrayInputStream byteIn = null;
		ObjectInputStream objIn = null;

		try {
			try {
				byteOut = new ByteArrayOutputStream();
				objOut = new ObjectOutputStream(byteOut);
				objOut.writeObject(this);
				byteIn = new ByteArrayInputStream(byteOut.toByteArray());
				objIn = new ObjectInputStream(byteIn);
				isoPkg = (IsoPackageChild) objIn.readObject();
			} finally {
				if (byteOut != null) {
					byteOut.close();
				}
				if (objOut != null) {
					objOut.close();
				}
				if (byteIn != null) {
					byteIn.close();
				}
				if (objIn != null) {
					objIn.close();
				}
			}
		} catch (IOException | ClassNotFoundException e) {
			// checked exceptions are passed on unchanged without being declared
			throw sneakyThrow(e);
		}
		return isoPkg;
	}

	@Override
	public String toString() {

		StringBuffer sb = new StringBuffer();
		sb.append("[" + "compress" + ":" + compress + "]\n");
		for (IsoField field : this) {
			sb.append("[" + field.toString() + "]\n");
		}
		return sb.toString();
	}

	public String getCompress() {
		return compress;
	}

	public void setCompress(String compress) {
		this.compress = compress;
	}

	public int getCheckedSize() {
		int count = 0;
		for (IsoField field : this) {
			if (field.isChecked()) {
				count++;
			}
		}
		return count;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
