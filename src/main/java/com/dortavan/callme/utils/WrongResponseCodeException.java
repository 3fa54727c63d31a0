/*
 * IOException for a reply with no usable HTTP status, caught with other I/O errors.
 */
package com.dortavan.callme.utils;

import java.io.IOException;

public class WrongResponseCodeException extends IOException {

	private static final long serialVersionUID = 1L;

	public WrongResponseCodeException(String message) {
		super(message);
	}

}
