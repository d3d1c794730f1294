/*
 * Keeps one ISO 8583 field table, loaded from an XML configuration by Xml8583Config, and lets
 * callers fill, read and clear its fields by field number before packing them into bytes or after
 * unpacking bytes into them. Every method works on the shared iosPackage. Int overloads turn the
 * number into a String key with String.valueOf, and String overloads pass the key through
 * unchanged. Child and grandchild methods reach nested sub-field tables through
 * IsoField.getChild(). Packing and unpacking go through the IsoMsgFactory singleton. Values must
 * be set before pack() or getMacData(), and unpack() writes straight into the same table that
 * getBit and its variants read.
 */
package com.tormerix.packet8583.factory;

import android.content.Context;

import com.tormerix.log.LogUtil;
import com.tormerix.packet8583.exception.Packet8583Exception;
import com.tormerix.packet8583.model.IsoField;
import com.tormerix.packet8583.model.IsoPackage;
import com.tormerix.packet8583.model.IsoType;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.EncodeUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

/**
 * 8583数据解包组包管理
 *
 */
public class Iso8583Manager {
	/**
	 * The one field table that every accessor, pack and unpack works on. It is replaced as a whole
	 * by the constructor, Load8583XMLconfigByTag and restore8583XMLconfig. If it is null, every
	 * accessor except clean, getBitString and the pack/unpack methods throws Packet8583Exception
	 * rather than doing nothing.
	 */
	private IsoPackage iosPackage = null;
	/**
	 * Kept so that later calls can build a new Xml8583Config and reload the table without the
	 * caller passing the context again.
	 */
	private Context context;

	/**
	 * Loads the table right away with whatever configuration name Xml8583Config starts with, so
	 * the manager can be used as soon as it is built.
	 */
	public Iso8583Manager(Context context) {
		this.context = context;
		Xml8583Config xmlIso8583Config = new Xml8583Config(context);
		iosPackage = xmlIso8583Config.readXml8583Bean();
	}

	/**
	 * 清除所有bit域内容，变长域的长度归零
	 */
	public void clean() {
		// A raw Iterator is used, so each element must be cast to IsoField below.
		Iterator iterator = iosPackage.iterator();
		while (iterator.hasNext()) {
			IsoField iosField = (IsoField) iterator.next();
			// Every field is cleared, whatever its type. The switch below only decides whether the
			// length is reset as well.
			iosField.clear();

			IsoType isoType = iosField.getIsoType();
			// Only the eight LL/LLL variable-length types (var, numeric, binary and track) get
			// their length set to 0. Every other type falls to default and keeps the length it
			// already has.
			switch (isoType) {
				case LLVAR:
				case LLLVAR:
				case LLVAR_NUMERIC:
				case LLLVAR_NUMERIC:
				case LLBINARY:
				case LLLBINARY:
				case LLTRACK:
				case LLLTRACK:
					iosField.setLength(0);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 设置bit域的值
	 *
	 * @param bit
	 * @param value
	 * @throws UnsupportedEncodingException
	 */
	public void setBit(int bit, String value) throws UnsupportedEncodingException {
		// Packet8583Exception can be thrown from methods with no throws clause (deleteBit), so it
		// is unchecked. Callers are not forced to catch it.
		if (iosPackage != null) {
			// The key is the decimal text of the number, for example bit 35 becomes "35". A number
			// with no configured field returns null here, and the value is then dropped without
			// any error.
			IsoField iosField = iosPackage.getIsoField(String.valueOf(bit));
			if (iosField != null) {
				iosField.setValue(value);
			}
		} else {
			throw new Packet8583Exception("Failed to set the bit domain，Uninstantiated the Iso8583Manager administration class.");
		}
	}

	/**
	 * 设置bit域的值及补充字符
	 *
	 * @param bit
	 * @param value
	 * @param supplementaryCharacter 补充的字符，长度须为1
	 * @throws UnsupportedEncodingException
	 */
	public void setBit(int bit, String value, String supplementaryCharacter) throws UnsupportedEncodingException {
		// The one-character rule is checked before the package null check, so a bad character is
		// reported even when no table is loaded.
		if (supplementaryCharacter.length() != 1)
			throw new Packet8583Exception("supplementaryCharacter length is error, should 1");

		if (iosPackage != null) {
			IsoField iosField = iosPackage.getIsoField(String.valueOf(bit));
			if (iosField != null) {
				// The supplementary character is put on the field before setValue is called, so
				// the value is stored with the new character already in place.
				iosField.setSupplementaryCharacter(supplementaryCharacter);
				iosField.setValue(value);
			}
		} else {
			throw new Packet8583Exception("Failed to set the bit domain，Uninstantiated the Iso8583Manager administration class.");

		}

	}

	/**
	 * String-key form of the padded setter. It makes the same two checks in the same order, but
	 * does not convert the key.
	 */
	public void setBit(String bit, String value, String supplementaryCharacter) throws UnsupportedEncodingException {
		if (supplementaryCharacter.length() != 1) {
			throw new Packet8583Exception("supplementaryCharacter length is error, should 1");
		}
		if (iosPackage != null) {
			IsoField iosField = iosPackage.getIsoField(bit);
			if (iosField != null) {
				iosField.setSupplementaryCharacter(supplementaryCharacter);
				iosField.setValue(value);
			}
		} else {
			throw new Packet8583Exception("Failed to set the bit domain，Uninstantiated the Iso8583Manager administration class.");
		}
	}

	/**
	 * 设置bit域的值
	 *
	 * @param bit
	 * @param value
	 * @throws UnsupportedEncodingException
	 */
	public void setBit(String bit, String value) throws UnsupportedEncodingException {
		// The key is used exactly as given. Unlike the int overload, no String.valueOf conversion
		// happens.
		if (iosPackage != null) {
			IsoField iosField = iosPackage.getIsoField(bit);
			if (iosField != null) {
				iosField.setValue(value);
			}
		} else {
			throw new Packet8583Exception("Failed to set the bit domain，Uninstantiated the Iso8583Manager administration class.");

		}
	}

	/**
	 * 删除bit域
	 *
	 * @param bit
	 */
	public void deleteBit(int bit) {
		// Only clears the one field. Unlike clean(), it does not reset the length of
		// variable-length types.
		if (iosPackage != null) {
			IsoField iosField = iosPackage.getIsoField(String.valueOf(bit));
			if (iosField != null) {
				iosField.clear();
			}
		} else {
			throw new Packet8583Exception("Delete bit domain failed，Uninstantiated the Iso8583Manager administration class.");
		}
	}

	public void deleteBit(String bit) {
		if (iosPackage != null) {
			IsoField iosField = iosPackage.getIsoField(bit);
			if (iosField != null) {
				iosField.clear();
			}
		} else {
			throw new Packet8583Exception("Delete bit domain failed，Uninstantiated the Iso8583Manager administration class.");
		}
	}

	/**
	 * 设置二进制bit域的值
	 *
	 * @param bit
	 * @param value
	 * @throws UnsupportedEncodingException
	 */
	public void setBinaryBit(int bit, byte[] value) throws UnsupportedEncodingException {
		// The raw bytes are turned into a String with EncodeUtil.binary before setValue, because
		// fields store values through the String setter. Use getBitBytes to read them back as
		// bytes.
		if (iosPackage != null) {
			IsoField iosField = iosPackage.getIsoField(String.valueOf(bit));
			if (iosField != null) {
				iosField.setValue(EncodeUtil.binary(value));
			}
		} else {
			throw new Packet8583Exception("Failed to set the bit domain，Uninstantiated the Iso8583Manager administration class.");
		}
	}

	/**
	 * 设置二进制bit域的值
	 *
	 * @param bit
	 * @param value
	 * @throws UnsupportedEncodingException
	 */
	public void setBinaryBit(String bit, byte[] value) throws UnsupportedEncodingException {
		// String-key form of setBinaryBit, with the same EncodeUtil.binary conversion.
		if (iosPackage != null) {
			IsoField iosField = iosPackage.getIsoField(bit);
			if (iosField != null) {
				iosField.setValue(EncodeUtil.binary(value));
			}
		} else {
			throw new Packet8583Exception("Failed to set the bit domain，Uninstantiated the Iso8583Manager administration class.");
		}
	}

	/**
	 * 获取bit域数据
	 *
	 * @param bit
	 * @return
	 */
	public String getBit(int bit) {
		// Returns null for a field number that is not configured. A missing table throws instead,
		// so null here always means "no such field".
		if (iosPackage != null) {
			IsoField iosField = iosPackage.getIsoField(String.valueOf(bit));
			return (iosField == null ? null : iosField.getValue());
		} else {
			throw new Packet8583Exception("Gets the corresponding bit domain failure，Uninstantiated the Iso8583Manager administration class.");

		}
	}

	/**
	 * Same as getBit(int), with the key used as given.
	 */
	public String getBit(String bit) {
		if (iosPackage != null) {
			IsoField iosField = iosPackage.getIsoField(bit);
			return (iosField == null ? null : iosField.getValue());
		} else {
			throw new Packet8583Exception("Gets the corresponding bit domain failure，Uninstantiated the Iso8583Manager administration class.");

		}
	}

	/**
	 * 获取bit域二进制数据
	 *
	 * @param bit
	 * @return
	 */
	public byte[] getBitBytes(int bit) {
		// Returns the field's byte form through getByteValue. This is the counterpart of
		// setBinaryBit.
		if (iosPackage != null) {
			IsoField iosField = iosPackage.getIsoField(String.valueOf(bit));
			return iosField == null ? null : iosField.getByteValue();
		} else {
			throw new Packet8583Exception("Gets the corresponding bit domain failure，Uninstantiated the Iso8583Manager administration class.");

		}
	}

	/**
	 * String-key form of getBitBytes, with the same null return for an unknown key.
	 */
	public byte[] getBitBytes(String bit) {
		if (iosPackage != null) {
			IsoField iosField = iosPackage.getIsoField(bit);
			return iosField == null ? null : iosField.getByteValue();
		} else {
			throw new Packet8583Exception("Gets the corresponding bit domain failure，Uninstantiated the Iso8583Manager administration class.");

		}
	}

	/**
	 * Looks up the parent field in the top-level table, asks ifHasChild, then looks up childBit in
	 * the parent's own child table. A child key that is not configured is ignored without error. A
	 * parent without children throws "do not have child!".
	 */
	public void setChildBit(int bit, int childBit, String value) throws UnsupportedEncodingException {
		if (iosPackage != null) {
			if (iosPackage.getIsoField(String.valueOf(bit)).ifHasChild()) {
				IsoField iosField = iosPackage.getIsoField(String.valueOf(bit)).getChild().getIsoField(String.valueOf(childBit));
				if (iosField != null) {
					iosField.setValue(value);
				}
			} else {
				throw new Packet8583Exception("do not have child!");
			}
		} else {
			throw new Packet8583Exception("Failed to set the bit domain，Uninstantiated the Iso8583Manager administration class.");
		}
	}

	/**
	 * String-key form of setChildBit. Both keys are used as given.
	 */
	public void setChildBit(String bit, String childBit, String value) throws UnsupportedEncodingException {
		if (iosPackage != null) {
			if (iosPackage.getIsoField(bit).ifHasChild()) {
				IsoField iosField = iosPackage.getIsoField(bit).getChild().getIsoField(childBit);
				if (iosField != null) {
					iosField.setValue(value);
				}
			} else {
				throw new Packet8583Exception("do not have child!");
			}
		} else {
			throw new Packet8583Exception("Failed to set the bit domain，Uninstantiated the Iso8583Manager administration class.");
		}
	}

	/**
	 * Clears one sub-field under the same parent/child rules as setChildBit. The parent field
	 * itself is not cleared.
	 */
	public void deleteChildBit(int bit, int childBit) {
		if (iosPackage != null) {
			if (iosPackage.getIsoField(String.valueOf(bit)).ifHasChild()) {
				IsoField iosField = iosPackage.getIsoField(String.valueOf(bit)).getChild().getIsoField(String.valueOf(childBit));
				if (iosField != null) {
					iosField.clear();
				}
			} else {
				throw new Packet8583Exception("do not have child!");
			}
		} else {
			throw new Packet8583Exception("Delete bit domain failed，Uninstantiated the Iso8583Manager administration class.");
		}
	}

	/**
	 * String-key form of deleteChildBit.
	 */
	public void deleteChildBit(String bit, String childBit) {
		if (iosPackage != null) {
			if (iosPackage.getIsoField(bit).ifHasChild()) {
				IsoField iosField = iosPackage.getIsoField(bit).getChild().getIsoField(childBit);
				if (iosField != null) {
					iosField.clear();
				}
			} else {
				throw new Packet8583Exception("do not have child!");
			}
		} else {
			throw new Packet8583Exception("Delete bit domain failed，Uninstantiated the Iso8583Manager administration class.");
		}
	}

	/**
	 * Binary child setter. The bytes pass through EncodeUtil.binary exactly as in setBinaryBit
	 * before they are stored in the sub-field.
	 */
	public void setBinaryChildBit(int bit, int childBit, byte[] value) throws UnsupportedEncodingException {
		if (iosPackage != null) {
			if (iosPackage.getIsoField(String.valueOf(bit)).ifHasChild()) {
				IsoField iosField = iosPackage.getIsoField(String.valueOf(bit)).getChild().getIsoField(String.valueOf(childBit));
				if (iosField != null) {
					iosField.setValue(EncodeUtil.binary(value));
				}
			} else {
				throw new Packet8583Exception("do not have child!");
			}
		} else {
			throw new Packet8583Exception("Failed to set the bit domain，Uninstantiated the Iso8583Manager administration class.");
		}
	}

	/**
	 * String-key form of setBinaryChildBit.
	 */
	public void setBinaryChildBit(String bit, String childBit, byte[] value) throws UnsupportedEncodingException {
		if (iosPackage != null) {
			if (iosPackage.getIsoField(bit).ifHasChild()) {
				IsoField iosField = iosPackage.getIsoField(bit).getChild().getIsoField(childBit);
				if (iosField != null) {
					iosField.setValue(EncodeUtil.binary(value));
				}
			} else {
				throw new Packet8583Exception("do not have child!");
			}
		} else {
			throw new Packet8583Exception("Failed to set the bit domain，Uninstantiated the Iso8583Manager administration class.");
		}
	}

	/**
	 * Returns null for an unknown child key. It throws when the parent has no child table or when
	 * no table is loaded.
	 */
	public String getChildBit(int bit, int childBit) {
		if (iosPackage != null) {
			if (iosPackage.getIsoField(String.valueOf(bit)).ifHasChild()) {
				IsoField iosField = iosPackage.getIsoField(String.valueOf(bit)).getChild().getIsoField(String.valueOf(childBit));
				return (iosField == null ? null : iosField.getValue());
			} else {
				throw new Packet8583Exception("do not have child!");
			}

		} else {
			throw new Packet8583Exception("Gets the corresponding bit domain failure，Uninstantiated the Iso8583Manager administration class.");
		}
	}

	/**
	 * String-key form of getChildBit.
	 */
	public String getChildBit(String bit, String childBit) {
		if (iosPackage != null) {
			if (iosPackage.getIsoField(bit).ifHasChild()) {
				IsoField iosField = iosPackage.getIsoField(bit).getChild().getIsoField(childBit);
				return (iosField == null ? null : iosField.getValue());
			} else {
				throw new Packet8583Exception("do not have child!");
			}
		} else {
			throw new Packet8583Exception("Gets the corresponding bit domain failure，Uninstantiated the Iso8583Manager administration class.");
		}
	}

	/**
	 * Byte form of getChildBit, read through getByteValue on the sub-field.
	 */
	public byte[] getChildBitBytes(int bit, int childBit) {
		if (iosPackage != null) {
			if (iosPackage.getIsoField(String.valueOf(bit)).ifHasChild()) {
				IsoField iosField = iosPackage.getIsoField(String.valueOf(bit)).getChild().getIsoField(String.valueOf(childBit));
				return (iosField == null ? null : iosField.getByteValue());
			} else {
				throw new Packet8583Exception("do not have child!");
			}
		} else {
			throw new Packet8583Exception("Gets the corresponding bit domain failure，Uninstantiated the Iso8583Manager administration class.");
		}
	}

	/**
	 * String-key form of getChildBitBytes.
	 */
	public byte[] getChildBitBytes(String bit, String childBit) {
		if (iosPackage != null) {
			if (iosPackage.getIsoField(bit).ifHasChild()) {
				IsoField iosField = iosPackage.getIsoField(bit).getChild().getIsoField(childBit);
				return (iosField == null ? null : iosField.getByteValue());
			} else {
				throw new Packet8583Exception("do not have child!");
			}
		} else {
			throw new Packet8583Exception("Gets the corresponding bit domain failure，Uninstantiated the Iso8583Manager administration class.");
		}
	}

	/**
	 * Walks three levels. For example, (55, 2, 1) goes to field "55", then its child "2", then
	 * that child's child "1". Each level's ifHasChild is checked in turn: a top field without
	 * children throws "do not have child!", and a child without children throws "do not have
	 * grandchild!".
	 */
	public void setGrandChildBit(int bit, int childBit, int grandChildBit, String value) throws UnsupportedEncodingException {
		if (iosPackage != null) {
			if (iosPackage.getIsoField(String.valueOf(bit)).ifHasChild()) {
				if (iosPackage.getIsoField(String.valueOf(bit)).getChild().getIsoField(String.valueOf(childBit)).ifHasChild()) {
					IsoField iosField = iosPackage.getIsoField(String.valueOf(bit)).getChild().getIsoField(String.valueOf(childBit)).getChild().getIsoField(String.valueOf(grandChildBit));
					if (iosField != null) {
						iosField.setValue(value);
					}
				} else {
					throw new Packet8583Exception("do not have grandchild!");
				}
			} else {
				throw new Packet8583Exception("do not have child!");
			}
		} else {
			throw new Packet8583Exception("Failed to set the bit domain，Uninstantiated the Iso8583Manager administration class.");
		}
	}

	/**
	 * String-key form of setGrandChildBit, with the same two nested checks.
	 */
	public void setGrandChildBit(String bit, String childBit, String grandChildBit, String value) throws UnsupportedEncodingException {
		if (iosPackage != null) {
			if (iosPackage.getIsoField(bit).ifHasChild()) {
				if (iosPackage.getIsoField(bit).getChild().getIsoField(childBit).ifHasChild()) {
					IsoField iosField = iosPackage.getIsoField(bit).getChild().getIsoField(childBit).getChild().getIsoField(grandChildBit);
					if (iosField != null) {
						iosField.setValue(value);
					}
				} else {
					throw new Packet8583Exception("do not have grandchild!");
				}
			} else {
				throw new Packet8583Exception("do not have child!");
			}
		} else {
			throw new Packet8583Exception("Failed to set the bit domain，Uninstantiated the Iso8583Manager administration class.");
		}
	}

	/**
	 * Clears only the grandchild field. The parent and child values are untouched.
	 */
	public void deleteGrandChildBit(int bit, int childBit, int grandChildBit) {
		if (iosPackage != null) {
			if (iosPackage.getIsoField(String.valueOf(bit)).ifHasChild()) {
				if (iosPackage.getIsoField(String.valueOf(bit)).getChild().getIsoField(String.valueOf(childBit)).ifHasChild()) {
					IsoField iosField = iosPackage.getIsoField(String.valueOf(bit)).getChild().getIsoField(String.valueOf(childBit)).getChild().getIsoField(String.valueOf(grandChildBit));
					if (iosField != null) {
						iosField.clear();
					}
				} else {
					throw new Packet8583Exception("do not have grandchild!");
				}
			} else {
				throw new Packet8583Exception("do not have child!");
			}
		} else {
			throw new Packet8583Exception("Delete bit domain failed，Uninstantiated the Iso8583Manager administration class.");
		}
	}

	/**
	 * String-key form of deleteGrandChildBit.
	 */
	public void deleteGrandChildBit(String bit, String childBit, String grandChildBit) {
		if (iosPackage != null) {
			if (iosPackage.getIsoField(bit).ifHasChild()) {
				if (iosPackage.getIsoField(bit).getChild().getIsoField(childBit).ifHasChild()) {
					IsoField iosField = iosPackage.getIsoField(bit).getChild().getIsoField(childBit).getChild().getIsoField(grandChildBit);
					if (iosField != null) {
						iosField.clear();
					}
				} else {
					throw new Packet8583Exception("do not have grandchild!");
				}
			} else {
				throw new Packet8583Exception("do not have child!");
			}
		} else {
			throw new Packet8583Exception("Delete bit domain failed，Uninstantiated the Iso8583Manager administration class.");
		}
	}

	/**
	 * Binary grandchild setter. The bytes are converted with EncodeUtil.binary, as at the other
	 * levels.
	 */
	public void setBinaryGrandChildBit(int bit, int childBit, int grandChildBit, byte[] value) throws UnsupportedEncodingException {
		if (iosPackage != null) {
			if (iosPackage.getIsoField(String.valueOf(bit)).ifHasChild()) {
				if (iosPackage.getIsoField(String.valueOf(bit)).getChild().getIsoField(String.valueOf(childBit)).ifHasChild()) {
					IsoField iosField = iosPackage.getIsoField(String.valueOf(bit)).getChild().getIsoField(String.valueOf(childBit)).getChild().getIsoField(String.valueOf(grandChildBit));
					if (iosField != null) {
						iosField.setValue(EncodeUtil.binary(value));
					}
				} else {
					throw new Packet8583Exception("do not have grandchild!");
				}
			} else {
				throw new Packet8583Exception("do not have child!");
			}
		} else {
			throw new Packet8583Exception("Failed to set the bit domain，Uninstantiated the Iso8583Manager administration class.");
		}
	}

	/**
	 * String-key form of setBinaryGrandChildBit.
	 */
	public void setBinaryGrandChildBit(String bit, String childBit, String grandChildBit, byte[] value) throws UnsupportedEncodingException {
		if (iosPackage != null) {
			if (iosPackage.getIsoField(bit).ifHasChild()) {
				if (iosPackage.getIsoField(bit).getChild().getIsoField(childBit).ifHasChild()) {
					IsoField iosField = iosPackage.getIsoField(bit).getChild().getIsoField(childBit).getChild().getIsoField(grandChildBit);
					if (iosField != null) {
						iosField.setValue(EncodeUtil.binary(value));
					}
				} else {
					throw new Packet8583Exception("do not have grandchild!");
				}
			} else {
				throw new Packet8583Exception("do not have child!");
			}
		} else {
			throw new Packet8583Exception("Failed to set the bit domain，Uninstantiated the Iso8583Manager administration class.");
		}
	}

	/**
	 * Returns null only when the grandchild key itself is unknown. A missing child table at either
	 * level throws.
	 */
	public String getGrandChildBit(int bit, int childBit, int grandChildBit) {
		if (iosPackage != null) {
			if (iosPackage.getIsoField(String.valueOf(bit)).ifHasChild()) {
				if (iosPackage.getIsoField(String.valueOf(bit)).getChild().getIsoField(String.valueOf(childBit)).ifHasChild()) {
					IsoField iosField = iosPackage.getIsoField(String.valueOf(bit)).getChild().getIsoField(String.valueOf(childBit)).getChild().getIsoField(String.valueOf(grandChildBit));
					return (iosField == null ? null : iosField.getValue());
				} else {
					throw new Packet8583Exception("do not have grandchild!");
				}
			} else {
				throw new Packet8583Exception("do not have child!");
			}
		} else {
			throw new Packet8583Exception("Gets the corresponding bit domain failure，Uninstantiated the Iso8583Manager administration class.");
		}
	}

	/**
	 * String-key form of getGrandChildBit.
	 */
	public String getGrandChildBit(String bit, String childBit, String grandChildBit) {
		if (iosPackage != null) {
			if (iosPackage.getIsoField(bit).ifHasChild()) {
				if (iosPackage.getIsoField(bit).getChild().getIsoField(childBit).ifHasChild()) {
					IsoField iosField = iosPackage.getIsoField(bit).getChild().getIsoField(childBit).getChild().getIsoField(grandChildBit);
					return (iosField == null ? null : iosField.getValue());
				} else {
					throw new Packet8583Exception("do not have grandchild!");
				}
			} else {
				throw new Packet8583Exception("do not have child!");
			}
		} else {
			throw new Packet8583Exception("Gets the corresponding bit domain failure，Uninstantiated the Iso8583Manager administration class.");
		}
	}

	/**
	 * Byte form of getGrandChildBit, through getByteValue.
	 */
	public byte[] getGrandChildBitBytes(int bit, int childBit, int grandChildBit) {
		if (iosPackage != null) {
			if (iosPackage.getIsoField(String.valueOf(bit)).ifHasChild()) {
				if (iosPackage.getIsoField(String.valueOf(bit)).getChild().getIsoField(String.valueOf(childBit)).ifHasChild()) {
					IsoField iosField = iosPackage.getIsoField(String.valueOf(bit)).getChild().getIsoField(String.valueOf(childBit)).getChild().getIsoField(String.valueOf(grandChildBit));
					return (iosField == null ? null : iosField.getByteValue());
				} else {
					throw new Packet8583Exception("do not have grandchild!");
				}
			} else {
				throw new Packet8583Exception("do not have child!");
			}
		} else {
			throw new Packet8583Exception("Gets the corresponding bit domain failure，Uninstantiated the Iso8583Manager administration class.");
		}
	}

	/**
	 * String-key form of getGrandChildBitBytes.
	 */
	public byte[] getGrandChildBitBytes(String bit, String childBit, String grandChildBit) {
		if (iosPackage != null) {
			if (iosPackage.getIsoField(bit).ifHasChild()) {
				if (iosPackage.getIsoField(bit).getChild().getIsoField(childBit).ifHasChild()) {
					IsoField iosField = iosPackage.getIsoField(bit).getChild().getIsoField(childBit).getChild().getIsoField(grandChildBit);
					return (iosField == null ? null : iosField.getByteValue());
				} else {
					throw new Packet8583Exception("do not have grandchild!");
				}
			} else {
				throw new Packet8583Exception("do not have child!");
			}
		} else {
			throw new Packet8583Exception("Gets the corresponding bit domain failure，Uninstantiated the Iso8583Manager administration class.");
		}
	}

	/**
	 * 通过8583设置数据进行组包
	 *
	 * @return 组包后的字节流
	 * @throws IOException
	 */
	public byte[] pack() throws IOException {
		// The factory is fetched per call through getInstance, and the whole current table is
		// handed to it. Only values set before this call are included.
		AbstractIsoMsgFactory isoMsgFactory = IsoMsgFactory.getInstance();

		// The same table text is logged twice, once with a Chinese label and once with an English
		// one.
		LogUtil.si(Iso8583Manager.class, LogUtil.LOG_8583, "组包时候的hashmap = " + iosPackage.toString());
		LogUtil.si(Iso8583Manager.class, LogUtil.LOG_8583, "The hashmap of the package time = " + iosPackage.toString());
		// The table is passed to the factory and not reset here, so getBit and the other readers
		// still return the values that were packed.
		return isoMsgFactory.pack(iosPackage);
	}

	/**
	 * 解包
	 *
	 * @param data 待解包的数据
	 * @throws UnsupportedEncodingException
	 */
	public void unpack(byte[] data) throws UnsupportedEncodingException {
		// data.length is read for the debug dump before parsing, so data must not be null.
		AbstractIsoMsgFactory isoMsgFactory = IsoMsgFactory.getInstance();
		LogUtil.si(Iso8583Manager.class, LogUtil.LOG_8583, "解包数据为:" + BCDHelper.hex2DebugHexString(data, data.length));
		LogUtil.si(Iso8583Manager.class, LogUtil.LOG_8583, "Unpack data is:" + BCDHelper.hex2DebugHexString(data, data.length));
		// Parsed values are written into iosPackage itself. After this call, read them with
		// getBit, getChildBit and the other readers rather than from a return value.
		isoMsgFactory.unpack(data, iosPackage);
		LogUtil.si(Iso8583Manager.class, LogUtil.LOG_8583, "Unpack the iosPackage data is:" + iosPackage.toString());
		LogUtil.si(Iso8583Manager.class, LogUtil.LOG_8583, "解包完iosPackage数据为:" + iosPackage.toString());
	}

	/**
	 * 通过8583设置数据进行组包MAC数据部分，用于MAC计算
	 *
	 * @param strMACindex32Bit
	 * @param strMACindex64Bit
	 * @return 组包后的字节流
	 * @throws IOException
	 */
	public byte[] getMacData(String strMACindex32Bit, String strMACindex64Bit) throws IOException {
		// The two index strings are passed to the factory unchanged. This method does not check
		// them.
		AbstractIsoMsgFactory isoMsgFactory = IsoMsgFactory.getInstance();

		// pack(package, start, end) rebuilds the bitmap on a clone from the fields set now, so the
		// MAC input matches the bits present at this moment and the live package (its 64/128-bit
		// setting included) is left as it was.
		// Packs only the part of the message chosen by the two index strings, for MAC calculation.
		// The full message still has to be built with pack().
		return isoMsgFactory.pack(iosPackage, strMACindex32Bit, strMACindex64Bit);
	}

	/**
	 * Returns the same table text that pack() and unpack() write to the log.
	 */
	public String getBitString() {
		return iosPackage.toString();
	}

	/**
	 * @param localTag
	 * @describe 自定义8583域配置文件
	 */
	public void Load8583XMLconfigByTag(String localTag) {
		// A fresh Xml8583Config is built each time. ISO8583CONFIG must be assigned before
		// readXml8583Bean, because the read uses it to pick the configuration.
		Xml8583Config xmlIso8583Config = new Xml8583Config(context);
		xmlIso8583Config.ISO8583CONFIG = localTag;
		// The whole table is replaced, so every value set before this call is gone and must be set
		// again against the new layout.
		iosPackage = xmlIso8583Config.readXml8583Bean();
	}

	/**
	 * @describe 刷新域表为默认域表
	 */
	public void restore8583XMLconfig() {
		Xml8583Config xmlIso8583Config = new Xml8583Config(context);
		// Switches back to the name "ISO8583Config" and reloads. Like Load8583XMLconfigByTag, this
		// drops all current field values.
		xmlIso8583Config.ISO8583CONFIG = "ISO8583Config";
		iosPackage = xmlIso8583Config.readXml8583Bean();
	}
}
