/*
 * Response whose res holds recommended topics as a CommunitySelectTopicModel.
 */
package com.jalsaza.universitypie.model.interfaceModel;

public class RecommendTopicResponseModel extends InterfaceResponseBase{
	/**
	 *  为你推荐-话题
	 */
	public CommunitySelectTopicModel res;
	
}
