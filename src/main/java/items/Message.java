/*
 * Plain holder for one message from a friend: id, the friend's id and name, the text and an unread
 * flag, all public and filled by get.
 */
package items;

public class Message {
	public Long id;
	public String friend_id;
	public String friend_name;
	public String message;
	public boolean unread;
	
	public static Message get(Long id, String friend_id, String friend_name, String strmessage, boolean unread) {
		Message m = new Message();
		m.id = id;
		m.friend_id = friend_id;
		m.friend_name = friend_name;
		m.message = strmessage;
		m.unread = unread;
		return m;
	}

	@Override
	public String toString() {
		// Renders all five fields; String.format prints null fields as "null".
		return String.format("Message [id=%s, friend_id=%s, friend_name=%s, message=%s, unread=%s]", id, friend_id,
				friend_name, message, unread);
	}
	
	
}
