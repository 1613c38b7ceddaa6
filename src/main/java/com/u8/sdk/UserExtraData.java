package com.u8.sdk;

/**
 * Role data the game submits; data type 3 registers server and role with the channel after login.
 */
public class UserExtraData {

	private int dataType;
	private String serverID;
	private String roleID;

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public String getServerID() {
		return serverID;
	}

	public void setServerID(String serverID) {
		this.serverID = serverID;
	}

	public String getRoleID() {
		return roleID;
	}

	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}
}
