package com.garralio.fastmeeting;

import static org.junit.Assert.assertEquals;

import com.garralio.fastmeeting.ui.MainActivity;

import org.junit.Test;

public class SmokeTest extends AppTestBase {
	@Test
	public void entersRoom() throws Exception {
		MainActivity main = enterRoom();
		assertEquals(server.localId(), MainActivity.localUserInfo.nUserID);
		assertEquals(MainActivity.localUserInfo, main.userList.get(0));
		System.out.println("users: " + main.userList.size());
	}
}
