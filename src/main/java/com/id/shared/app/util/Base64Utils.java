/*
 * Converts between Strings, raw bytes and Base64 text with Apache Commons Codec, and stores
 * Serializable objects as Base64 strings. The String methods encode the content with a chosen
 * charset, UTF-8 by default. The Base64 text itself is always read and written as UTF-8. Encoding
 * and decoding errors are logged and give null, while serialize and deserialize wrap stream
 * failures in RuntimeException. deserialize decodes through bytesFromBase64, so it takes only
 * input that the strict decoder accepts.
 */
package com.id.shared.app.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.CodecPolicy;
import org.apache.commons.codec.binary.Base64;
import org.slf4j.LoggerFactory;

/* BASE64 Umwandlungsfunktionen */

public class Base64Utils {
	
	private Base64Utils() {
	}
	
	public static String toBase64(String input) {
		return toBase64(input,null);
	}
	
	/**
	 * The input is turned into bytes with the given charset before encoding. For example, "Hi" in
	 * UTF-8 is 0x48 0x69 and becomes "SGk=". An unknown charset name is logged and gives null.
	 */
	public static String toBase64(String input,String encoding) {
		if (encoding==null)
			encoding="UTF-8";
		try {
			return new String(Base64.encodeBase64(input.getBytes(encoding)),"UTF-8");
		} catch (UnsupportedEncodingException ex) {
			LoggerFactory.getLogger(Base64Utils.class).error("Fehler bei der Umwandlung in BASE64:", ex);
			return null;
		}
	}

	public static String fromBase64(String base64){
		return fromBase64(base64,"UTF-8");
	}
	
	/**
	 * The Base64 text is read as UTF-8 bytes and decoded without the strict policy. The result is
	 * read in encoding, or in UTF-8 when encoding is null. A bad charset name and an index error
	 * from the decoder both give null.
	 */
	public static String fromBase64(String base64, String encoding){
		String decodedText;
		try {
			byte[] input = base64.getBytes("UTF-8");	
			byte[] decodedBytes = Base64.decodeBase64(input);
			if (encoding!=null)
				decodedText = new String(decodedBytes, encoding);
			else
				decodedText =  new String(decodedBytes, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			LoggerFactory.getLogger(Base64Utils.class).error("Fehler bei der Umwandlung BASE64 -> String: " + ex);
			return null;
		} catch (ArrayIndexOutOfBoundsException e) {
			LoggerFactory.getLogger(Base64Utils.class).error("Passed string is not base64 encoded: " + base64, e);
			return null;
		}
		return decodedText;			
	}
	
	/**
	 * Carriage return and line feed, passed only to the Base64 instance built for strict decoding.
	 */
	private static final byte[] CHUNK_SEPARATOR = {'\r', '\n'};
	
	public static byte[] bytesFromBase64(String base64) {
		try {
			// Line length 0 turns off chunking. CodecPolicy.STRICT makes decode reject input whose
			// last bits cannot come from a valid encoding; that rejection arrives as
			// IllegalArgumentException and leads to null.
			return new Base64(0, CHUNK_SEPARATOR, false, CodecPolicy.STRICT).decode(base64);
		} catch (IllegalArgumentException e) {
			LoggerFactory.getLogger(Base64Utils.class).error("Error decoding string into bytes", e);
		} catch (ArrayIndexOutOfBoundsException e) {
			LoggerFactory.getLogger(Base64Utils.class).error("Passed string is not base64 encoded: " + base64, e);
		}
		return null;
	}

	public static String bytestoBase64(byte[] b) {
		try {
			return new String(Base64.encodeBase64(b),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			LoggerFactory.getLogger(Base64Utils.class).error("Error encoding bytes into string", e);
		}
		return null;
	}
	
	public static boolean isBase64(String base64) {
		if (base64==null)
			return false;
		try {
			// Checks only that every byte is in the Base64 alphabet, is padding or is whitespace,
			// using the platform default charset. Length and padding position are not checked.
			return Base64.isArrayByteBase64(base64.getBytes());
		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}
	}

	/**
	 * Puts a serializable object into a string using base-64 encoding. The 
	 * string can be deserialized using <code>deserialize</code>.
	 * @param obj the object to put into the string
	 * @return a base-64 encoded string containing the passed object
	 * @throws RuntimeException if an error occurs during serialization
	 * @see #deserialize(String)
	 */
	public static String serialize(Serializable obj) throws RuntimeException {
	    if (obj == null) return null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	        ObjectOutputStream oos = new ObjectOutputStream(bytes);
	        // Closing the stream flushes its buffer into bytes, which toByteArray needs to see the
	        // whole object.
	        oos.writeObject(obj);
	        oos.close();
			return new String(Base64.encodeBase64(bytes.toByteArray()), "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(String.format(
					"unexpected %s occurred while serializing instance of %s: %s", 
					e.getClass().getSimpleName(),
					obj.getClass(),
					e.getMessage()), e);
		}
	}

	/**
	 * Deserializes an object from a serialized base-64-String. Use 
	 * <code>serialize</code> to conserve an object in such a String.
	 * @param serialized the serialized base-64-String
	 * @return the deserialized object 
	 * @throws RuntimeException if an error occurs during deserialization
	 * @see #serialize(Serializable)
	 */
	public static Object deserialize(String serialized) throws RuntimeException {
	    if (serialized == null) return null;
		byte[] bytes = bytesFromBase64(serialized);
		// A null here means the strict decode failed and was already logged, so deserialize
		// returns null instead of throwing.
		if (bytes == null) return null;
	    try {
	    	ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
	    	Object obj = ois.readObject();
	    	ois.close();
	    	return obj;
	    } catch (IOException e) {
			throw new RuntimeException(String.format("unexpected %s occurred while " +
					"deserializing object instance from base64-String: %s",
					e.getClass().getSimpleName(),
					e.getMessage()), e);
	    } catch (ClassNotFoundException e) {
	    	throw new RuntimeException("Class not found to deserialize instance" +
				" from base64-String", e);
		}
	}
	

}
