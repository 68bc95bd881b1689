package com.solveren.walk;

import com.solveren.walk.server.WalkServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Tests against the backend stand-in: one server for the class, forgotten after each test. */
public abstract class WithServer {

	protected static WalkServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = SocialTestSupport.startServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@After
	public void forgetServer() throws Exception {
		SocialTestSupport.forget(server);
	}
}
