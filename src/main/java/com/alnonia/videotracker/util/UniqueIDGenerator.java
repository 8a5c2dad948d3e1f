package com.alnonia.videotracker.util;

import java.util.UUID;

public class UniqueIDGenerator {

	/** A new random ID on every call, used for play IDs and the persistent cookie ID. */
	public static String Generate() {
		// This gives 32 hex characters, as the hyphens are removed.
		return UUID.randomUUID().toString().replace("-", "");
	}
}
