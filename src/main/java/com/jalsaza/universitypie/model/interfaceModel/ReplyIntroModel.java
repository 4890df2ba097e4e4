/*
 * Response whose res holds one reply's details as CommunityPostDetaiReplylModel.
 */
package com.jalsaza.universitypie.model.interfaceModel;

public class ReplyIntroModel extends InterfaceResponseBase {

	public CommunityPostDetaiReplylModel res;
	
}
