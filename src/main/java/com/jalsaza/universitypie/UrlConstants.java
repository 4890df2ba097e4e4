/*
 * Holds, as public static fields, the server address and the request templates the app builds its
 * network calls from. baseUrl is read once from the system property gkp.baseUrl when the class is
 * initialized. Almost every other field is built by concatenating baseUrl with a path, and Java
 * initializes static fields top to bottom, so each field sees only values declared above it. Most
 * templates carry positional placeholders such as %1$s that String.format fills, and the arguments
 * must follow the numbers in the template. Others end in ? or = so that a caller appends the rest,
 * and resolveUrl turns a relative path into a full address on the same server.
 */
package com.jalsaza.universitypie;

public class UrlConstants {

    /**
     * Read once, when the class is first initialized, so setting gkp.baseUrl afterwards has no
     * effect. Every derived field copies the string at initialization, so assigning baseUrl later
     * changes what resolveUrl returns but not the templates already built. The value should have
     * no trailing slash, because every path below starts with one; a property value ending in a
     * slash would put a double slash into each URL.
     */
    public static String baseUrl = System.getProperty("gkp.baseUrl", "http://app.exam-portal.example");

    /**
     * Fixed host that gkp.baseUrl does not change; it ends in a slash, so a file name is appended
     * directly.
     */
    public static String mathImageUrl = "http://stc.exam-portal.example/Download/mathpng/";
    /**
     * Fixed host with no trailing slash, which is why the CDN directory fields below start their
     * paths with one.
     */
    public static String cdnUrl = "http://cdn.exam-portal.example";


    /**
     * Ends with postid= and has no placeholder, so the id is appended by plain concatenation
     * rather than String.format; id 42 gives baseUrl + "/share-live-intro?postid=42".
     */
    public static String liveShareIntroUrl = baseUrl + "/share-live-intro?postid=";

    /***
     * 院校
     */
    public static String newsImageUrl = baseUrl + "/api-news_img?news_id=%1$s&width=%2$s&height=%3$s";
    /**
     * The image templates take id, width and height in that order: String.format(schoolLogoUrl,
     * 101, 80, 80) gives baseUrl + "/api-slogo?uni_id=101&width=80&height=80". Passing fewer
     * arguments than the highest placeholder number makes String.format throw
     * MissingFormatArgumentException.
     */
    public static String schoolLogoUrl = baseUrl + "/api-slogo?uni_id=%1$s&width=%2$s&height=%3$s";
    public static String schoolImageUrl = baseUrl + "/api-sch_img?uni_id=%1$s&width=%2$s&height=%3$s";

    /***
     * 首页
     */
    public static String homeIndexUrl = baseUrl + "/index-v370?uid=%1$s&gkptoken=%2$s"; //统一首页url


    /***
     * 帐号相关
     */
    public static String thirdPartyLoginUrl = baseUrl + "/api-user_third_login?"; //第三方登录


    /***
     * 排行
     */
    public static String rankListUrl = baseUrl + "/api-ranklist?pagesize=15&break_count=%1$s"; //排行列表url
    /**
     * Page size is fixed at 15 inside the string, so only rank_id and break_count are supplied;
     * String.format(rankSchoolListUrl, 7, 30) ends with ?rank_id=7&pagesize=15&break_count=30.
     */
    public static String rankSchoolListUrl = baseUrl + "/api-rank_school_list?rank_id=%1$s&pagesize=15&break_count=%2$s"; //排行院校列表
    /**
     * Has no placeholders and ends in a question mark, so the caller appends its own query string
     * after it.
     */
    public static String allRankUrl = baseUrl + "/api-allrank?"; //高考排行榜
    public static String randomUniversityUrl = baseUrl + "/zhiyuan-randuniversity"; //志愿填报院校列表url

    /***
     * 地区院校相关
     */
    public static String areaIndexUrl = baseUrl + "/api-area_index?prov_id=%1$s"; //统计地区院校
    /**
     * These two list templates fix pagesize at 10, unlike the rank lists above, which fix it at
     * 15. The page length comes from the literal in the string, not from the pageSize field.
     */
    public static String areaSchoolUrl = baseUrl + "/api-area_school?city_id=%1$s&pagesize=10&break_count=%2$s"; //地区院校列表url
    public static String tagSchoolUrl = baseUrl + "/api-tag_school?tag_id=%1$s&pagesize=10&break_count=%2$s"; //标签院校列表url


    /***
     * 美女相关
     */
    public static String schoolImageListUrl = baseUrl + "/api-school_imglist?uni_id=%1$s";//美女图片列表url
    /**
     * Takes three values in the order id, sex, break_count.
     */
    public static String schoolHuacaoUrl = baseUrl + "/api-school_huacao?uni_id=%1$s&sex=%2$s&pagesize=12&break_count=%3$s"; //美女、帅哥列表url
    /**
     * Same endpoint as schoolHuacaoUrl with sex already set to 1, so the placeholders shift and
     * %2$s is break_count here. Passing the three arguments meant for schoolHuacaoUrl would put
     * the sex value into break_count, and String.format would silently ignore the third.
     */
    public static String schoolHuacaoSexOneUrl = baseUrl + "/api-school_huacao?uni_id=%1$s&sex=1&pagesize=12&break_count=%2$s"; //sex固定为1的列表url


    /***
     * 新闻相关
     */
    public static String newsIndexUrl = baseUrl + "/api-news?tab_id=0"; //新闻首页
    /**
     * Page size is fixed at 12 here.
     */
    public static String newsListUrl = baseUrl + "/api-news_list?tab_id=%1$s&pagesize=12&break_count=%2$s"; //新闻列表url
    /**
     * Same endpoint and parameters as newsListUrl; only the fixed pagesize differs, 3 here against
     * 12 there.
     */
    public static String newsListPreviewUrl = baseUrl + "/api-news_list?tab_id=%1$s&pagesize=3&break_count=%2$s"; //预览新闻列表
    /**
     * Takes uid, token and break_count in that order, with page size fixed at 5.
     */
    public static String dayStudyUrl = baseUrl + "/news-daystudy?uid=%1$s&gkptoken=%2$s&pagesize=5&break_count=%3$s"; //每日一学
    /**
     * The page name ends in .html but still takes a query value, the city id.
     */
    public static String tongfenIndexUrl = baseUrl + "/application-serve-tongfenindex.html?city_id=%1$s";//通分档位表入口


    /***
     * 搜索相关
     */
    public static String searchUrl = baseUrl + "/api-search?keyword=%1$s"; //搜索url


    /***
     * 分数相关
     */
    public static String schoolScoreListUrl = baseUrl + "/api-school_score_list?uni_id=%1$s&prov_id=%2$s"; //高校分数列表


    /***
     * 鸡汤相关
     */
    public static String jitangListUrl = baseUrl + "/api-jitang?pagesize=30&break_count=%1$s"; //鸡汤条目列表url


    /***
     * 用户相关
     */
    public static String myFocusUrl = baseUrl + "/api-myfocus?uid=%1$s&gkptoken=%2$s"; //我关注url
    /**
     * Three values in order: province, subtype and xingzuo_id.
     */
    public static String userFullInfoUrl = baseUrl + "/api-user_fullinfo?prov_id=%1$s&subtype=%2$s&xingzuo_id=%3$s";


    /***
     * 问答相关
     */
    public static String questionIndexUrl = baseUrl + "/api-question_index?pagesize=12&break_count=%1$s"; //问答首页url
    /**
     * String.format inserts arguments verbatim, without URL encoding. Free text such as the
     * content here must be encoded beforehand, or characters like &, # or spaces would split or
     * cut short the query string.
     */
    public static String questionPublishUrl = baseUrl + "/api-question_publish?content=%1$s"; //发问
    public static String myQuestionUrl = baseUrl + "/api-question_myask?pagesize=12&break_count=%1$s"; //我的提问
    public static String myQuestionReplyUrl = baseUrl + "/api-question_myreply?pagesize=12&break_count=%1$s"; //我的回复
    public static String questionDetailUrl = baseUrl + "/api-question_detail?question_id=%1$s&pagesize=12&break_count=%2$s"; //问答详情
    /**
     * The order is question_id, parent_id, then content; the free-text content comes last and is
     * not encoded by String.format.
     */
    public static String questionReplyUrl = baseUrl + "/api-question_reply?question_id=%1$s&parent_id=%2$s&content=%3$s"; //回复问题

    /***
     * 用户相关
     */
    public static String userInfoUrl = baseUrl + "/api-user_info?"; //用户信息url


    /***
     * 工具相关
     */
    public static String scoreQueryUrl = baseUrl + "/api-tool_score_query?prov_id=%1$s"; //分数查询
    public static String batchLineUrl = baseUrl + "/api-tool_batch_line?prov_id=%1$s&subtype=%2$s"; //分数线查询
    /**
     * Argument order is prov_id, subtype, uni_id; batchLineUrl above takes only the first two.
     */
    public static String schoolLineUrl = baseUrl + "/api-tool_school_line?prov_id=%1$s&subtype=%2$s&uni_id=%3$s"; //大学分数线查询
    /**
     * Four values: province, subtype, major name and break_count, with page size fixed at 12. The
     * major name is free text and is inserted unencoded.
     */
    public static String majorLineUrl = baseUrl + "/api-tool_major_line?prov_id=%1$s&subtype=%2$s&major_name=%3$s&pagesize=12&break_count=%4$s"; //专业录取分数线查询
    /**
     * The single value is a school name inserted as given.
     */
    public static String schoolVerifyUrl = baseUrl + "/api-tool_school_verify?uni_name=%1$s"; //院校名称搜索
    public static String appDownloadUrl = baseUrl + "/api-download?app=360"; //下载地址


    /***
     * 第三方相关
     */
    public static String qrImageUrl = cdnUrl + "/rq/"; //二维码
    /**
     * Directory prefixes ending in a slash, so a file name is appended directly. Their leading
     * slash separates the path from cdnUrl, which has none of its own.
     */
    public static String schoolImageDirUrl = cdnUrl + "/sch_img/"; //院校宣传图片
    public static String collegeHeaderDirUrl = cdnUrl + "/college_header/"; //专业学院头图


    /***
     * 专业平台
     */
    public static String couponUrl = baseUrl + "/majorapp-coupon?uid=%1$s&sign=%2$s"; //优惠券
    /**
     * Takes uid, then sign, both passed through as given.
     */
    public static String cashUrl = baseUrl + "/majorapp-cash?uid=%1$s&sign=%2$s"; //我的返现
    public static String majorAppUrl = baseUrl + "/app_zhuanye"; //专业首页
    public static String majorIntroUrl = baseUrl + "/majorapp-intro?major_code=%1$s"; //专业介绍
    public static String collegeIntroUrl = baseUrl + "/majorapp-collegeintro?cid=%1$s"; //学院介绍
    public static String majorRecommendUrl = baseUrl + "/api-major_recommend?major_type=%1$s"; //优势、冷门、热门专业聚合url
    public static String majorListUrl = baseUrl + "/api-major_list?parent_id=%1$s"; //查看专业大类、小类、专业url
    public static String majorSearchHotUrl = baseUrl + "/api-major_search_hot"; //热门专业
    public static String majorSearchUrl = baseUrl + "/api-major_search?keyword=%1$s"; //专业搜索
    /**
     * All four placeholders must be supplied, including getnc_key in the fourth position, or
     * String.format throws.
     */
    public static String majorDetailUrl = baseUrl + "/major-intro?major_id=%1$s&uid=%2$s&gkptoken=%3$s&getnc_key=%4$s"; //专业信息详情介绍
    public static String majorJobProspectUrl = baseUrl + "/api-major_job_prospect?major_id=%1$s"; //专业职业倾向、就业渠道、发展方向
    /**
     * Argument order is major_id, break_count, uid, token. uid comes after paging here, unlike
     * most templates in this class, which put uid first.
     */
    public static String majorRelatedSchoolUrl = baseUrl + "/api-major_related_school?major_id=%1$s&pagesize=10&break_count=%2$s&uid=%3$s&gkptoken=%4$s"; //相关院校列表
    public static String majorSalaryUrl = baseUrl + "/api-major_salary?major_id=%1$s"; //专业薪资
    /**
     * The focus and unfocus templates take the same three values in the same order, so one set of
     * arguments formats either.
     */
    public static String majorUnfocusUrl = baseUrl + "/api-major_nofocus?major_id=%1$s&uid=%2$s&gkptoken=%3$s"; //取消关注专业
    public static String majorFocusUrl = baseUrl + "/api-major_focus?major_id=%1$s&uid=%2$s&gkptoken=%3$s"; //关注专业
    public static String myMajorFocusUrl = baseUrl + "/api-major_myfocus?uid=%1$s&gkptoken=%2$s"; //我关注的专业列表
    /**
     * The device token is first, then uid and token.
     */
    public static String umengDeviceTokenUrl = baseUrl + "/api-user_umeng_device_token?device_token=%1$s&uid=%2$s&gkptoken=%3$s"; //友盟 device_token
    public static String majorNewsUrl = baseUrl + "/majorapp-news?id=%1$s";
    public static String applicationNewsUrl = baseUrl + "/application-news?id=%1$s";

    /***
     * 刷题相关Url
     */
    public static String tikuKpListUrl = baseUrl + "/tiku-getKpList&subject=%1$s&uid=%2$s";//获取知识点大类Url
    public static String tikuSubKpListUrl = baseUrl + "/tiku-getKpList&subject=%1$s&pid=%2$s&uid=%3$s&gkptoken=%4$s";//获取子类题目Url
    public static String tikuQuestionDetailUrl = baseUrl + "/tiku-getQuestionDetail&qid=%1$s";//获取题目详情Url
    public static String tikuPullByKidUrl = baseUrl + "/tiku-pullQuestionsByKid";//根据知识点Url获取题目
    /**
     * Arguments are uid, subject, break_count and pagesize; unlike most list templates here, the
     * caller supplies the page size.
     */
    public static String tikuCollectionListUrl = baseUrl + "/tiku-getUserCollectionList&uid=%1$s&subject=%2$s&break_count=%3$s&pagesize=%4$s";//获取收藏题目列表Url
    /**
     * The date is inserted as the third value exactly as the caller formats it.
     */
    public static String tikuCollectQuestionsUrl = baseUrl + "/tiku-getUserCollectQuestionsList?uid=%1$s&subject=%2$s&date=%3$s";//根据日期获取收藏题目Url
    public static String tikuKpInfoUrl = baseUrl + "/tiku-getKpInfo&kid=%1$s&uid=%2$s";//获取知识点详情URl
    public static String tikuUploadResultUrl = baseUrl + "/tiku-uploadUserQuestionResult";//上传用户回答情况Url
    public static String tikuKpStatementUrl = baseUrl + "/tiku-getUserKpStatement&uid=%1$s&kid=%2$s";//获取用户对于知识点的表现
    public static String tikuRecommendScheduleUrl = baseUrl + "/tiku-getRecommendSchedule";//获取推荐学习进度Url
    /**
     * Takes uid, subject and period in that order.
     */
    public static String tikuCatchThisQuestionUrl = baseUrl + "/tiku-catchThisQuestion?uid=%1$s&subject=%2$s&period=%3$s";//获取推荐题目Url

    /***
     * CDN资源根地址
     */
    public static String cdnBaseUrl = "http://cdn.exam-portal.example/";


    /***
     * 动态相关
     */
    public static String postFeedUrl = baseUrl + "/post-feedv350?break_count=%1$s&pagesize=%2$s&gkptoken=%3$s&uid=%4$s";
    public static String postRefreshRecommendUrl = baseUrl + "/post-refresh_recommend_subject?id=%1$s&subject_id=%2$s";
    public static String postSearchUrl = baseUrl + "/post-search?key=%1$s&break_count=%2$s&pagesize=%3$s";
    /**
     * The four post-info templates share the same first five values. The loc variant adds loc
     * sixth, the order variant adds order and look sixth and seventh, and the combined variant
     * puts loc eighth. For example, String.format(postInfoOrderLocUrl, 5, 0, 20, t, u, 1, 0, 3)
     * ends with &order=1&look=0&loc=3.
     */
    public static String postInfoUrl = baseUrl + "/post-info?post_id=%1$s&break_count=%2$s&pagesize=%3$s&gkptoken=%4$s&uid=%5$s";
    public static String postInfoLocUrl = baseUrl + "/post-info?post_id=%1$s&break_count=%2$s&pagesize=%3$s&gkptoken=%4$s&uid=%5$s&loc=%6$s";
    public static String postInfoOrderUrl = baseUrl + "/post-info?post_id=%1$s&break_count=%2$s&pagesize=%3$s&gkptoken=%4$s&uid=%5$s&order=%6$s&look=%7$s";
    public static String postInfoOrderLocUrl = baseUrl + "/post-info?post_id=%1$s&break_count=%2$s&pagesize=%3$s&gkptoken=%4$s&uid=%5$s&order=%6$s&look=%7$s&loc=%8$s";

    /**
     * Carries all four values as placeholders, while postGoodBaseUrl on the next line leaves the
     * query to the caller after its question mark.
     */
    public static String postGoodUrl = baseUrl + "/post-good?post_id=%1$s&reply_id=%2$s&gkptoken=%3$s&uid=%4$s";
    public static String postGoodBaseUrl = baseUrl + "/post-good?";
    /**
     * Bare paths with no query part or placeholders in the string.
     */
    public static String postSendUrl = baseUrl + "/post-send";
    public static String postReportUrl = baseUrl + "/post-report?post_id=%1$s&reply_id=%2$s&uid=%3$s&gkptoken=%4$s";
    public static String postDeleteUrl = baseUrl + "/post-dodelete?";
    public static String postImageUrl = baseUrl + "/post-img";


    /***
     * 回复相关
     */
    public static String replySendUrl = baseUrl + "/reply-send";
    /**
     * Same path as replySendUrl with the query included. content is the third value and is not
     * encoded by String.format.
     */
    public static String replySendWithContentUrl = baseUrl + "/reply-send?post_id=%1$s&reply_id=%2$s&content=%3$s";
    public static String replyInfoUrl = baseUrl + "/reply-info?post_id=%1$s";

    /***
     * 专题相关
     */
    public static String subjectCategoryUrl = baseUrl + "/subject-category?break_count=%1$s&pagesize=%2$s&is_intro=%3$s&uid=%4$s&gkptoken=%5$s";
    /**
     * The search key is the third argument, after break_count and pagesize.
     */
    public static String subjectSearchUrl = baseUrl + "/subject-search?break_count=%1$s&pagesize=%2$s&key=%3$s";
    public static String subjectListUrl = baseUrl + "/subject-list?break_count=%1$s&pagesize=%2$s&subject_id=%3$s&uid=%4$s&gkptoken=%5$s";

    /***
     * 用户相关
     */
    public static String userHomepageUrl = baseUrl + "/api-user_homepage?uid=%1$s&gkptoken=%2$s&break_count=%3$s&pagesize=%4$s&seeuid=%5$s";

    /***
     * 注册登录绑定相关
     */
    public static String userNameCheckUrl = baseUrl + "/api-user_name_check";
    /**
     * Takes mobile, type and encrypt in that order.
     */
    public static String smsAuthcodeUrl = baseUrl + "/smsauthcode-getAuthcodeV2?mobile=%1$s&type=%2$s&encrypt=%3$s";
    public static String bindMobileUrl = baseUrl + "/api-user_bind_mobile";
    public static String findPasswordUrl = baseUrl + "/api-user_find_password";
    public static String resetPasswordUrl = baseUrl + "/api-user_reset_password";
    /**
     * Argument order is type, mobile, authcode, which differs from smsAuthcodeUrl, where mobile
     * comes before type.
     */
    public static String validAuthcodeUrl = baseUrl + "/smsauthcode-validAuthcode&type=%1$s&mobile=%2$s&authcode=%3$s";

    /***
     * 用户个人中心相关
     */
    public static String avatarUploadUrl = baseUrl + "/api-user_avatar_upload";
    /**
     * Most templates from here on put uid first and the session token second, and the numbered
     * placeholders require exactly that order.
     */
    public static String medalRankUrl = baseUrl + "/api-medal_rank?uid=%1$s&gkptoken=%2$s";
    public static String medalListUrl = baseUrl + "/api-medal_list";
    public static String buyMedalUrl = baseUrl + "/api-buy_medal?medal_id=%1$s&uid=%2$s&gkptoken=%3$s";
    /**
     * type is the fourth value, after medal_id, uid and token.
     */
    public static String showMedalUrl = baseUrl + "/api-show_medal?medal_id=%1$s&uid=%2$s&gkptoken=%3$s&type=%4$s";
    public static String userCenterInfoUrl = baseUrl + "/user-centerinfo?uid=%1$s&gkptoken=%2$s";
    public static String myTaskUrl = baseUrl + "/api-user_mytask?uid=%1$s&gkptoken=%2$s";
    public static String userTaskPageUrl = baseUrl + "/user-task?uid=%1$s&gkptoken=%2$s";
    /**
     * Five values: uid, token, date, break_count, pagesize.
     */
    public static String goldRecordUrl = baseUrl + "/user-goldrecord?uid=%1$s&gkptoken=%2$s&date=%3$s&break_count=%4$s&pagesize=%5$s";
    public static String changeFaceTagUrl = baseUrl + "/api-user_change_facetag";
    /**
     * Single placeholder for img. A URL passed here goes in with its own : / ? characters
     * unchanged.
     */
    public static String shualianImageUrl = baseUrl + "/shualian?img=%1$s";

    /***
     * 私信、@、评论我、我关注的贴子有人回复等使用
     */
    public static String pullSystemUrl = baseUrl + "/pull-system?max=%1$s&uid=%2$s&gkptoken=%3$s";
    public static String pullReplyUrl = baseUrl + "/pull-reply-debug-0?uid=%1$s&gkptoken=%2$s&break_count=%3$s&pagesize=%4$s";
    /**
     * Takes max first, then uid and token, the same order as pullSystemUrl.
     */
    public static String pullUnreadUrl = baseUrl + "/pull-unreadV260?max=%1$s&uid=%2$s&gkptoken=%3$s";
    public static String pullPostGoodUrl = baseUrl + "/pull-postgood-debug-0?uid=%1$s&gkptoken=%2$s&break_count=%3$s&pagesize=%4$s";
    public static String pullSeeMeUrl = baseUrl + "/pull-seeme-debug-0?uid=%1$s&gkptoken=%2$s&break_count=%3$s&pagesize=%4$s";

    /***
     * 点赞列表相关
     */
    public static String postGoodListUrl = baseUrl + "/post-goodlist?post_id=%1$s&break_count=%2$s&pagesize=%3$s";

    /***
     * 关注粉丝相关
     */
    public static String focusFansUrl = baseUrl + "/focus-myfans?uid=%1$s&gkptoken=%2$s&break_count=%3$s&pagesize=%4$s";
    /**
     * seeuid comes first and there is no session token, unlike focusFansUrl above.
     */
    public static String userGoodUrl = baseUrl + "/user-good?seeuid=%1$s&break_count=%2$s&pagesize=%3$s";
    public static String myPostUrl = baseUrl + "/post-mypost-debug-0?uid=%1$s&gkptoken=%2$s&break_count=%3$s&pagesize=%4$s";
    public static String myReplyPostUrl = baseUrl + "/post-myreply-debug-0?uid=%1$s&gkptoken=%2$s&break_count=%3$s&pagesize=%4$s";

    /***
     * 排行相关
     */
    public static String rankGoodUrl = baseUrl + "/post-rankgood?uid=%1$s&gkptoken=%2$s&break_count=%3$s&pagesize=%4$s&type=%5$s";
    /**
     * Both rank templates take five values, with type last.
     */
    public static String rankPostUrl = baseUrl + "/post-rankpost?uid=%1$s&gkptoken=%2$s&break_count=%3$s&pagesize=%4$s&type=%5$s";

    /***
     * 分享红包
     */
    public static String hongbaoShareCallbackUrl = baseUrl + "/activity-hongbaosharecallback?uid=%1$s&gkptoken=%2$s";
    /**
     * The callback and the page share the same arguments, uid then token.
     */
    public static String hongbaoUrl = baseUrl + "/activity-hongbao?uid=%1$s&gkptoken=%2$s";


    /***
     * 关注相关
     */
    public static String focusSubjectUrl = baseUrl + "/focus-dosubject";
    /**
     * Focus and unfocus endpoints as bare paths, with no query or placeholders.
     */
    public static String unfocusSubjectUrl = baseUrl + "/focus-undosubject";
    public static String focusUserUrl = baseUrl + "/focus-douser";
    public static String unfocusUserUrl = baseUrl + "/focus-undouser";


    /***
     * 直播相关
     */
    public static String liveListUrl = baseUrl + "/live-list?break_count=%1$s&pagesize=%2$s&teacher_id=%3$s";

    /***
     * 关注中心相关
     */
    public static String focusCenterUrl = baseUrl + "/focus-center?uid=%1$s&gkptoken=%2$s&break_count=%3$s&pagesize=%4$s";
    /**
     * Takes the same four values as focusCenterUrl; only the path differs.
     */
    public static String focusCenterV310Url = baseUrl + "/focus-centerV310?uid=%1$s&gkptoken=%2$s&break_count=%3$s&pagesize=%4$s"; //关注中心

    /***
     * 直播推荐相关
     */
    public static String liveRecommendUrl = baseUrl + "/live-recommend?uid=%1$s&gkptoken=%2$s&post_id=%3$s";

    /* 支付相关 */
    public static String facePayUrl = baseUrl + "/face-pay";//约面付款
    /**
     * Payment endpoints as bare paths with no placeholders.
     */
    public static String classroomVideoPayUrl = baseUrl + "/classroomvideo-pay";//家长课堂付款

    /***
     * 提问回答相关
     */
    public static String replyIntroUrl = baseUrl + "/reply-intro?uid=%1$s&gkptoken=%2$s&post_id=%3$s&reply_id=%4$s&clear=%5$s";

    /***
     * 院校搜索相关
     */
    public static String universitySearchUrl = baseUrl + "/university-search?name=%1$s&cid=%2$s&bid=%3$s&bcid=%4$s&spid=%5$s&mcode=%6$s&order=%7$s&break_count=%8$s&pagesize=%9$s&uid=%10$s&gkptoken=%11$s";

    /***
     * 兑吧相关
     */
    public static String duibaIndexUrl = baseUrl + "/duiba/index?"; //兑吧首页

    /***
     * 高考会议相关
     */
    public static String gaokaoMeetingUrl = baseUrl + "/activity/gaokaohuiyi";

    /***
     * 我的愿望相关
     */
    public static String serveWishlistUrl = baseUrl + "/serve-mywishlist?uid=%1$s&gkptoken=%2$s&break_count=%3$s&pagesize=%4$s";


    /***
     * 请求数量或翻页相关
     */
    public static int pageSize = 30; //每页请求数量或翻页量
    /**
     * pageSize is 30 and initialOffset is 0. Templates with a literal pagesize=30 do not read
     * pageSize, so reassigning it changes only code that reads the field.
     */
    public static int initialOffset = 0; //初始偏移量

    /***
     * 默认设置
     */
    public static boolean enabledByDefault = true;


    /***
     * 发现相关
     */
    public static String findUserIndexUrl = baseUrl + "/find-user-index?rand=%1$s&break_count=%2$s&pagesize=%3$s&uid=%4$s&gkptoken=%5$s"; //发现首页推荐的达人列表
    /**
     * break_count and pagesize come first here and uid and token last, the reverse of the pull
     * templates.
     */
    public static String findIndexUrl = baseUrl + "/find-index?break_count=%1$s&pagesize=%2$s&uid=%3$s&gkptoken=%4$s"; //发现首页切换达人列表的标签数
    public static String findUserCityUrl = baseUrl + "/find-user-city?cid=%1$s&break_count=%2$s&pagesize=%3$s&uid=%4$s&gkptoken=%5$s"; //同地区达人
    public static String findUserXingzuoUrl = baseUrl + "/find-user-xingzuo?xid=%1$s&break_count=%2$s&pagesize=%3$s&uid=%4$s&gkptoken=%5$s"; //同星座达人

    public static String findActivityListUrl = baseUrl + "/find-activity_list?break_count=%1$s&pagesize=%2$s&uid=%3$s&gkptoken=%4$s"; //发现首页活动列表
    /**
     * Takes two values, uid then token.
     */
    public static String findTop10Url = baseUrl + "/find-top10?&uid=%1$s&gkptoken=%2$s"; //发现首页前十达人


    /***
     * 志愿查询相关
     */
    public static String gufenUrl = baseUrl + "/serve-gufen?score=%1$s&subtype=%2$s&prov_id=%3$s&type=%4$s";
    /**
     * Extends gufenUrl: the first four values mean the same in both, and twelve are needed in
     * total. String.format reads %10$s to %12$s as the tenth to twelfth arguments, so
     * String.format(gufenFilterUrl, 600, 1, 11, 2, c, u, s, m, 0, 30, uid, tok) ends with
     * &break_count=0&pagesize=30&uid=uid&gkptoken=tok.
     */
    public static String gufenFilterUrl = baseUrl + "/serve-gufen?score=%1$s&subtype=%2$s&prov_id=%3$s&type=%4$s&cid=%5$s&unitype=%6$s&spid=%7$s&mcode=%8$s&break_count=%9$s&pagesize=%10$s&uid=%11$s&gkptoken=%12$s";

    /**
     * Five values: the id first, then paging, then uid and token.
     */
    public static String careerJobListUrl = baseUrl + "/career-joblist?id=%1$s&break_count=%2$s&pagesize=%3$s&uid=%4$s&gkptoken=%5$s";
    public static String careerJobDetailUrl = baseUrl + "/career-jobdetail?job_id=%1$s&break_count=%2$s&pagesize=%3$s&uid=%4$s&gkptoken=%5$s";

    /***
     * 云FM相关API
     */
    public static String fmFindUrl = baseUrl + "/fm-find?uid=%1$s&gkptoken=%2$s";
    /**
     * The two category lists take the same arguments: uid, token, cid, break_count, pagesize.
     */
    public static String fmCategoryOneUrl = baseUrl + "/fm-clist-one?uid=%1$s&gkptoken=%2$s&cid=%3$s&break_count=%4$s&pagesize=%5$s";
    public static String fmCategoryTwoUrl = baseUrl + "/fm-clist-two?uid=%1$s&gkptoken=%2$s&cid=%3$s&break_count=%4$s&pagesize=%5$s";
    public static String fmIntroUrl = baseUrl + "/fm-intro?uid=%1$s&gkptoken=%2$s&id=%3$s";
    public static String fmIndexUrl = baseUrl + "/fm-index?uid=%1$s&gkptoken=%2$s";
    public static String fmAlbumUrl = baseUrl + "/fm-album?uid=%1$s&gkptoken=%2$s&id=%3$s";

    public static String fmPraiseUrl = baseUrl + "/fm-praise?uid=%1$s&gkptoken=%2$s&id=%3$s";
    /**
     * Takes only the id, with no user values.
     */
    public static String fmShareInfoUrl = baseUrl + "/fmshare-info?id=%1$s";


    /***
     * 分享
     */
    public static String appName = "学途";
    /**
     * Display strings rather than addresses, unaffected by baseUrl.
     */
    public static String appSlogan = "学途——帮你实现大学梦想"; //文本
    public static String appShareTitle = "学途-升学规划"; //标题
    /**
     * Fixed share page host with its query already set, independent of gkp.baseUrl.
     */
    public static String shareDownloadUrl = "http://m.exam-portal.example/down_app/wap/index.html?isshare=1";


    /***
     * 志愿填报相关
     */
    public static String careerIndustryListUrl = baseUrl + "/career-indlist?uid=%1$s&gkptoken=%2$s&break_count=%3$s&pagesize=%4$s";
    /**
     * Takes one value, the job id.
     */
    public static String careerJobIntroUrl = baseUrl + "/career-jobintro.html?job_id=%1$s";


    /***
     * 高考脱口秀相关
     */
    public static String postShareSubjectUrl = baseUrl + "/postshare/subject?";


    // 相对路径补全为基于baseUrl的完整地址，已是http地址时原样返回
    public static String resolveUrl(String url){
        if(url.startsWith("http")){
            return url;
        }else {
            // Joins with a single slash, so "h5-paicard-service" becomes baseUrl +
            // "/h5-paicard-service". A path that already starts with a slash is not trimmed and
            // ends up after two slashes. baseUrl is read at call time, so a later reassignment of
            // it does change this result.
            return baseUrl + "/" + url;
        }
    }

    /***
     * 家长课堂相关
     */
    public static String classroomPayUrl = baseUrl + "/classroom-pay";
    /**
     * Takes uid, then token.
     */
    public static String classroomMyListUrl = baseUrl + "/classroom-mylist?uid=%1$s&gkptoken=%2$s";
    /**
     * Three values, with page size fixed at 30 in the string.
     */
    public static String focusTeacherUrl = baseUrl + "/focus-teacher?uid=%1$s&gkptoken=%2$s&break_count=%3$s&pagesize=30";
    /**
     * tid is the third value.
     */
    public static String classroomGroupUserUrl = baseUrl + "/classroom-groupuser?uid=%1$s&gkptoken=%2$s&tid=%3$s";

    /***
     * 参考资料相关
     */
    public static String paicardServiceUrl = resolveUrl("h5-paicard-service");
    /**
     * Calling resolveUrl during class initialization works because baseUrl is declared, and
     * therefore assigned, earlier in the file. These fields hold the full address computed once at
     * load.
     */
    public static String zhuanjiaListUrl = resolveUrl("h5-zhuanjia-list");
    /**
     * A relative path with a file name, resolved the same way.
     */
    public static String userAgreementUrl = resolveUrl("protocl/yonghuxieyi.html");

    /***
     * 用户中心相关
     */
    public static String vipBuyUrl = UrlConstants.baseUrl + "/vip-buy";

    /***
     * 回复相关
     */
    public static String replyDeleteUrl = UrlConstants.baseUrl + "/reply-delete";

    /***
     * 高考桌面
     */
    public static String classroomIntroUrl = baseUrl + "/classroom-intro?gid=%1$s&uid=%2$s&gkptoken=%3$s";
    /**
     * Fields from here are final, so unlike the mutable ones above, other code cannot reassign
     * them; they are still computed once from baseUrl at class load.
     */
    public final static String teacherGoodUrl = baseUrl + "/teacher-good"; //点赞
    public final static String classroomGroupIdsUrl = baseUrl + "/classroom-groupids?uid=%1$s&gkptoken=%2$s";
    public final static String desktopPartUrl = baseUrl + "/desktop-part?uid=%1$s&gkptoken=%2$s";
    public final static String postVoteUrl = baseUrl + "/post-dovote"; //投票接口
    public final static String postGradeUrl = baseUrl + "/post-dograde"; //评分接口

    /**
     * All the zuowen templates start with uid and token. The list and search ones fix pagesize at
     * 30 and take break_count last.
     */
    public final static String zuowenListUrl = baseUrl + "/zuowen-list?uid=%1$s&gkptoken=%2$s&cid=%3$s&break_count=%4$s&pagesize=30";
    public final static String zuowenDetailUrl = baseUrl + "/zuowen-detail?uid=%1$s&gkptoken=%2$s&id=%3$s";
    public final static String zuowenCollectUrl = baseUrl + "/zuowen-docollect?uid=%1$s&gkptoken=%2$s&zid=%3$s";
    public final static String zuowenDelCollectUrl = baseUrl + "/zuowen-delcollect?uid=%1$s&gkptoken=%2$s&zid=%3$s";
    /**
     * Takes ztype third, as does the clean-collect template below.
     */
    public final static String zuowenCollectListUrl = baseUrl + "/zuowen-collect?uid=%1$s&gkptoken=%2$s&ztype=%3$s&break_count=%4$s&pagesize=30";
    public final static String zuowenCleanCollectUrl = baseUrl + "/zuowen-cleancollect?uid=%1$s&gkptoken=%2$s&ztype=%3$s";
    public final static String zuowenSearchUrl = baseUrl + "/zuowen-search?uid=%1$s&gkptoken=%2$s&title=%3$s&break_count=%4$s&pagesize=30";
    public final static String zuowenIndexUrl = baseUrl + "/zuowen-index?uid=%1$s&gkptoken=%2$s&ztype=%3$s";
    /**
     * tid is the fourth value, placed after break_count and the fixed pagesize.
     */
    public final static String classroomVideoListUrl = baseUrl + "/classroomvideo-list?uid=%1$s&gkptoken=%2$s&break_count=%3$s&pagesize=30&tid=%4$s";
    public final static String classroomVideoRecordUrl = baseUrl + "/classroom-videorecord?uid=%1$s&gkptoken=%2$s&break_count=%3$s&pagesize=30";

    /**
     * Plain endpoints with no placeholders.
     */
    public static String taskCallbackUrl = baseUrl + "/user-taskcallback"; //任务完成回调
    public static String tikuPushResultUrl = baseUrl + "/tiku-pushresult"; //推送结果
    public static String tikuQuickTestUrl = baseUrl + "/tiku-quickTest"; //随机试题
    public static String tikuPaperIntroUrl = baseUrl + "/tiku-paperintro"; //试卷详情
    public static String tikuParseUrl = baseUrl + "/tiku-parse";


    /***
     * 智能题库
     */
    public static String zuowenShareInfoUrl = baseUrl + "/zuowenshare-info?id=%1$s"; //作文分享info
    /**
     * The share pages take only the item id.
     */
    public static String tikuShareQuestionUrl = baseUrl + "/tiku-share-question?id=%1$s";
    public static String tikuIndexUrl = baseUrl + "/tiku-index?uid=%1$s&gkptoken=%2$s";
    public static String tikuPhotoQuestionUrl = baseUrl + "/tiku-photoQuestion";
    public static String tikuRankUrl = baseUrl + "/tiku-rank?uid=%1$s&gkptoken=%2$s&type=%3$s";
    /**
     * This template and the next take the same four values: uid, token, subject, break_count.
     */
    public static String tikuMyTestUrl = baseUrl + "/tiku-mytest?uid=%1$s&gkptoken=%2$s&subject=%3$s&break_count=%4$s&pagesize=30";
    public static String tikuMyFalseUrl = baseUrl + "/tiku-myfalse?uid=%1$s&gkptoken=%2$s&subject=%3$s&break_count=%4$s&pagesize=30";
    public static String classroomVideoCenterUrl = baseUrl + "/classroom-videocenter?uid=%1$s&gkptoken=%2$s&break_count=%3$s&pagesize=30"; //家长课堂中心
    public static String tikuCatchQuestionUrl = baseUrl + "/tiku-catchQuestion?uid=%1$s&gkptoken=%2$s"; //抓题目
    /**
     * Five values: uid, token, subject, papertype, break_count.
     */
    public static String tikuPaperUrl = baseUrl + "/tiku-paper?uid=%1$s&gkptoken=%2$s&subject=%3$s&papertype=%4$s&break_count=%5$s&pagesize=30"; //试卷卷面


    /***
     * 接口
     */
    public static String accountRegPath = "account-reg"; //注册
    /**
     * Relative endpoint names with no leading slash, the form resolveUrl joins with its own slash;
     * resolveUrl(appVersionPath) gives baseUrl + "/app-version".
     */
    public static String accountFindPwdPath = "account-findresetpwd"; //找回密码
    public static String accountLoginMobilePath = "account-login-mobile"; //登录
    public static String accountDayLoginPath = "account-daylogin"; //每日登录检查
    public static String appVersionPath = "app-version"; //检查app版本
    public static String appIndexPath = "app-index"; //app加载
    public static String liveListPath = "live-list"; //直播列表
    public static String postInfoPath = "post-info"; //帖子详情
    public static String replySendPath = "reply-send"; //用户回复
    public static String replyIntroPath = "reply-intro"; //回复详情
    public static String teacherListPath = "teacher-list"; //老师列表
    public static String userHomePath = "user-home"; //用户信息
    public static String accountLogoutPath = "account-logout"; //注销
    public static String userServicesListPath = "user-servcies-list"; //专区列表
    public static String postMyReplyPath = "post-myreply"; //我回复的帖子
    public static String postListenListPath = "post-listen-list"; //我收听的帖子
    public static String pullReplyPath = "pull-reply"; //被回复列表
    public static String appStartPath = "app-start"; //APP开始
    public static String accountPerfectPath = "account-perfect"; //资料完善
    public static String appAboutPath = "app-about"; //关于
    public static String appFeedbackPath = "app-feedback"; //意见反馈
    public static String userRecordListPath = "user-record-list"; //用户档案录入
    public static String appBindGetuiPath = "app-bindgetui"; //绑定个推client_id
    public static String pullUnreadPath = "pull-unread"; //未读消息
    public static String userLocationPath = "api-user_location"; //地址提交
    public static String userGetInfoPath = "user-getinfo"; //获取用户信息
    public static String serveZhiyuanbiaoPath = "serve-zhiyuanbiao"; //院校链接
    /**
     * The only relative path with placeholders. It takes eleven values, from prov_id to gkptoken,
     * and String.format reads %10$s and %11$s as the tenth and eleventh arguments.
     */
    public static String serveZhiyuanbiaoFilterPath = "serve-zhiyuanbiao?prov_id=%1$s&subtype=%2$s&score=%3$s&area=%4$s&study=%5$s&employ=%6$s&star=%7$s&sex=%8$s&industry=%9$s&uid=%10$s&gkptoken=%11$s"; //志愿表筛选
    public static String serveMyWishDetailPath = "serve-mywishdetail"; //我的愿望详情
    public static String apiV140SchoolPath = "api-v140-school"; //院校详情
    public static String zhiyuan140IndexPath = "zhiyuan-140-index"; //志愿填报首页
    public static String apiFocusPath = "api-focus"; //关注院校
    public static String apiNoFocusPath = "api-nofocus"; //取消院校关注
    public static String serveGufenPath = "serve-gufen"; //估分查询
    public static String serveJiuyeXuanxuePath = "serve-jiuyexuanxuexiao"; //就业选学院
    public static String focusMyFocusUniversityPath = "focus-myfocusUniversity"; //获取我关注的院校
    public static String focusMyFocusMajorPath = "focus-myfocusMajor"; //获取我关注的专业
    public static String apiV140ScoreListPath = "api-v140-school_score_list"; //院校分数列表接口
    public static String apiSchoolMajorListPath = "api-school_major_list"; //本校学科专业列表
    public static String universityJiuyePath = "university-jiuye"; //就业情况


    /***
     * 链接
     */

    public static String zhentiGufenUrl = resolveUrl("application-gaokao-zhentigufen");
    /**
     * Resolved once at class load, like paicardServiceUrl.
     */
    public static String luquUrl = resolveUrl("application-gaokao-luqu");
    public static String banxueTeseUrl = resolveUrl("university-banxuetese");
    public static String jiangxuejinUrl = resolveUrl("university-jiangxuejin");
    public static String biyeshengUrl = resolveUrl("university-biyesheng");
    public static String cityHighlightsUrl = resolveUrl("university-chengshitedian");
    public static String campusLifeUrl = resolveUrl("university-xiaoyuanshenghuo");
    public static String shiheMajorUrl = resolveUrl("serve-shihezhuanye");
    public static String zhongwaiMajorUrl = resolveUrl("serve-zhongwai-hezuozhuanye");
    public static String unauthGufenUrl = resolveUrl("serve-unauth-gufen");
    public static String personalityTestUrl = resolveUrl("serve-xinggeceping"); //性格测评
    /**
     * Uses a fixed host rather than baseUrl. The single value becomes part of the file name, so
     * 101 gives .../daxue-jianjie-101.html.
     */
    public static String daxueIntroUrlFormat = "http://m.exam-portal.example/daxue-jianjie-%1$s.html"; //学校简介


    /***
     * 本地保存
     */
    public static String userInfoCacheKey = "userInfo_Cache_FLAG";
    /**
     * Key strings, not addresses; nothing in this class passes them through resolveUrl or
     * String.format.
     */
    public static String getuiIdKey = "getui_id";
}
