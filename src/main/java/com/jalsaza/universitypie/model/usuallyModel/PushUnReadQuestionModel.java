package com.jalsaza.universitypie.model.usuallyModel;

public class PushUnReadQuestionModel extends PushNotificationHeaderModel {

    /**
     * ext_item : cancelUnreadCount
     * user_id :
     * post_id : 0
     * reply_user_id :
     * alert :
     * redirect_type :
     * act_type :
     * push_type :
     * post_type :
     * target_type :
     * global_type : udpate_app
     */


	public String user_id = "";//所属用户ID
    public String alert = "";//提示消息
	/**
	 * post_id, reply_user_id and post_type have no default, so they stay null when unset, unlike
	 * the fields set to empty strings.
	 */
	public String post_id;//对应问题id
    public String redirect_type = "";//redirect_type==customer:在线客服,gklive:着迷直播,redirect_type==question:着迷问
	//答,redirect_type==post:我的问答,redirect_type==msg:文本信息,redirect_type==web:H5网页,redirect_type==h5app:H5跳转APP,redirect_type==download:下载安装APP
	public String ext_item = "";//JPush数量控制消息，ext_item==cancelUnreadCount=>取消力量显示， ext_item==updateUnreadCount=>更新力量显示

    public String act_type = "";//===a 审核中 ==þ 未通过，暂时还没用到,到用到的时候需要在解析中加上
	public String push_type = "";//===new_reply 回复我的 ==== new_chit 新追问
	public String reply_user_id;//用户id
	/**
	 * The listed values 4 and 5 are held as text, so compare with equals.
	 */
	public String post_type;//	===4  ===5     问题的样式
	public String target_type = "";//===memberCenter 会员中心页面    ===question_center   问答中心


}
