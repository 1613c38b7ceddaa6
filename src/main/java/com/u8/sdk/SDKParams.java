package com.u8.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK settings, read from the assets at application start.
 */
public class SDKParams {

	private final Properties configs = new Properties();

	public SDKParams() {
	}

	SDKParams(InputStream in) throws IOException {
		configs.load(in);
	}

	/** null when the setting is absent */
	public String getString(String key) {
		return configs.getProperty(key);
	}

	/** 0 when the setting is absent */
	public int getInt(String key) {
		String value = getString(key);
		return value == null ? 0 : Integer.parseInt(value.trim());
	}
}
