/*
 * Holds one comment for display: the commenter's nick, creation time, text and head-image address;
 * id and head can only be set here, while the other three can also be read back.
 */
package com.torvevo.pandapartner.bean;

public class CommentContent {
	private int id;
	private String nick;
	private String created;
	private String comment;
	private String head;// 头像地址

	public void setId(int id) {
		this.id = id;
	}
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public void setHead(String head) {
		this.head = head;
	}
}
