package com.SmartHome.zhongnan.model;

/**
 * ClassName	BaseMessageModel
 * Description	消息中心Model基类
 * 
 *
 */
public abstract class BaseMessageModel {
	/**
	 * Subclasses set this in their constructor. InviteMessageModel uses 0.
	 */
	public int type;//0=亲情邀请消息
	public int id;//本地用来标记未读状态
}
