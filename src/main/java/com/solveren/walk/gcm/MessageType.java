/*
 * Maps the identifier string of a push message to its message type, returning null for a null or
 * unknown identifier; several names differ from their identifiers, e.g. NEW_COMMENT is sent as
 * "NEW_POST" and NEW_REPLY as "NEW_COMMENT".
 */
package com.solveren.walk.gcm;

public enum MessageType 
{
	UPGRADE_NOOM_WALK("UPGRADE_NOOM_WALK"),
	GENERAL_MESSAGE("GENERAL_MESSAGE"),
	NEW_COMMENT("NEW_POST"),
	NEW_REPLY("NEW_COMMENT"),
	HIGH_FIVED_COMMENT("HIGH_FIVED_POST"),
	HIGH_FIVED_REPLY("HIGH_FIVED_COMMENT"),
	FRIEND_JOINED("FRIEND_JOINED");

	final String identifier;
	
	private MessageType(String identifier)
	{
		this.identifier = identifier;
	}
	
	/**
	 * Exact, case-sensitive search over all constants; e.g. "HIGH_FIVED_COMMENT" returns
	 * HIGH_FIVED_REPLY, and "high_fived_post" returns null.
	 */
	public static MessageType getTypeForIdentifier(String identifier) 
	{
		MessageType type = null;
		if (identifier != null) 
		{
			for (MessageType t: MessageType.values()) 
			{
				if (t.identifier.equals(identifier)) 
				{
					type = t;
					break;
				}
			}
		}
		return type;
	}
	
}
