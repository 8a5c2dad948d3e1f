/*
 * Expects Sender to drop a stored failed record that is too old instead of posting it. The test
 * saves a record through SendFailedProvider with createTime set 30 days back and confirms that one
 * record is stored. It then sends that record and expects the store to be empty and no collected
 * request body to contain the record's id.
 */
package com.alnonia.mobiledissector.sender.sendmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alnonia.mobiledissector.json.Record;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.torvevo.pandapartner.AppHost;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class SenderTest {

	private ReplacementServer server;

	@Before
	public void startServer() throws Exception {
		server = AppHost.server();
	}

	/** A kept record that has grown too old is dropped as if sent, without a post. */
	@Test
	public void expiredRecordIsReportedSentAndNotPosted() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The record goes through JSON so that createTime can be overwritten. The id checked at
		// the end comes from recordToJSON.
		JSONObject json = new JSONObject(new Record("app", "Screen", 0, 1000).recordToJSON());
		// 30 × 24 × 3600 × 1000 = 2,592,000,000 ms, more than an int holds, hence the long literal
		// 30L.
		json.put("createTime", System.currentTimeMillis() - 30L * 24 * 3600 * 1000);
		new SendFailedProvider(context).sendFailed(json.toString());
		// A fresh provider instance sees the saved record, so the store outlives the instance that
		// wrote it.
		assertEquals(1, new SendFailedProvider(context).getFailedRecords().size());

		new Sender(context).sendRecord(new Record(json.toString()));

		assertTrue(new SendFailedProvider(context).getFailedRecords().isEmpty());
		// The server is shared between tests, so bodies from earlier tests are scanned too; only
		// this record's id has to be absent.
		for (ReplacementServer.Collected c : server.collected()) {
			assertFalse(c.body.contains(json.getString("id")));
		}
	}
}
