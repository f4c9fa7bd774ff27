package cn.com.elrotor.mobile.wxhn.api;

import cn.com.elrotor.mobile.wxhn.comment.reply.CommentListLoader;
import cn.com.elrotor.mobile.wxhn.api2.ApiResultHandler;
import cn.com.elrotor.mobile.wxhn.favorite.action.FavoriteAdd;
import cn.com.elrotor.mobile.wxhn.favorite.action.FavoriteCancel;
import cn.com.elrotor.mobile.wxhn.favorite.action.FavoriteList;
import cn.com.elrotor.mobile.wxhn.main.request.LeftMenuRequest;
import cn.com.elrotor.mobile.wxhn.main.request.ShortCodeRequest;
import cn.com.elrotor.mobile.wxhn.news.data.NewsAdRepository;
import cn.com.elrotor.mobile.wxhn.news.data.NewsListLoader;
import cn.com.elrotor.mobile.wxhn.news.data.NewsRepository;
import cn.com.elrotor.mobile.wxhn.news.data.NewsSearchLoader;
import cn.com.elrotor.mobile.wxhn.news.data.PushListLoader;
import cn.com.elrotor.mobile.wxhn.news.data.SubscriptionManager;
import cn.com.elrotor.mobile.wxhn.news.detail.LeaderSync;
import cn.com.elrotor.mobile.wxhn.news.detail.NewsDetailLoader;
import cn.com.elrotor.mobile.wxhn.news.detail.NewsListSync;
import cn.com.elrotor.mobile.wxhn.news.topic.ZhuantiLoader;
import cn.com.elrotor.mobile.wxhn.news.xiangwen2.AreaApi;
import cn.com.elrotor.mobile.wxhn.news.xiangwen2.MyCommentLoader;
import cn.com.elrotor.mobile.wxhn.news.xiangwen2.MyTopicLoader;
import cn.com.elrotor.mobile.wxhn.news.xiangwen2.NewsListApi;
import cn.com.elrotor.mobile.wxhn.news.xiangwen2.NoteListApi;
import cn.com.elrotor.mobile.wxhn.news.xiangwen2.XiangwenDetailLoader;
import cn.com.elrotor.mobile.wxhn.news.xiangwen2.XiangwenListLoader;
import cn.com.elrotor.mobile.wxhn.news.xiangwen2.XiangwenNewsLoader;
import cn.com.elrotor.mobile.wxhn.news.xiangwen2.XiangwenSearchLoader;
import cn.com.elrotor.mobile.wxhn.news.xiangying2.XiangyingHomeLoader;
import cn.com.elrotor.mobile.wxhn.news.xiangying2.XiangyingListLoader;
import cn.com.elrotor.mobile.wxhn.news.xiangying2.XiangyingTypeLoader;
import cn.com.elrotor.mobile.wxhn.personal.request.PasswordLogin;
import cn.com.elrotor.mobile.wxhn.personal.request.PhoneRegister;
import cn.com.elrotor.mobile.wxhn.personal.request.ThirdPartyLogin;
import cn.com.elrotor.mobile.wxhn.personal.request.UserProfileFetch;
import cn.com.elrotor.mobile.wxhn.welcome.ad.AdRepository;
import cn.com.elrotor.mobile.wxhn.zhengwu.area.AreaLoader;
import cn.com.elrotor.mobile.wxhn.zhengwu.area.AreaTreeLoader;
import cn.com.elrotor.mobile.wxhn.zhengwu.home.ZhengwuMainLoader;
import cn.com.elrotor.mobile.wxhn.zhengwu.home.ZhengwuOpenColumnLoader;
import cn.com.elrotor.mobile.wxhn.zhengwu.request.DepartmentPostLoader;
import cn.com.elrotor.mobile.wxhn.zhengwu.request.DepartmentReplyLoader;
import cn.com.elrotor.mobile.wxhn.zhengwu.data.request.GovListLoader;
import cn.com.elrotor.mobile.wxhn.zhengwu.request.HotTagLoader;
import cn.com.elrotor.mobile.wxhn.zhengwu.data.request.MyReplyLoader;
import cn.com.elrotor.mobile.wxhn.zhengwu.data.request.MyWenLoader;
import cn.com.elrotor.mobile.wxhn.zhengwu.data.request.PostListLoader;
import cn.com.elrotor.mobile.wxhn.zhengwu.request.RankingLoader;
import cn.com.elrotor.mobile.wxhn.zhengwu.request.ReplyProgressRequest;
import cn.com.elrotor.mobile.wxhn.zhengwu.data.request.TelListLoader;
import cn.com.elrotor.mobile.wxhn.zhengwu.request.WenzhengListLoader;
import cn.com.elrotor.mobile.wxhn.zhengwu.request.WenzhengReplySubmitter;
import cn.com.elrotor.mobile.wxhn.zhengwu.request.WenzhengSearchLoader;
import cn.com.elrotor.mobile.wxhn.zhengwu.request.WenzhengTypeLoader;
import cn.com.elrotor.xhncommon.http.HttpConstants;

/**
 * Interface fields are implicitly public, static and final. The string and int literals are
 * compile-time constants, so the compiler copies them into calling classes, and changing one only
 * takes effect once those callers are recompiled. The Class fields and the addresses built from
 * HttpConstants are set when this interface is initialised.
 */
public interface ApiConstants {
    // 通用key
    String idKey = "id";
    String tidKey = "tid";
    String ztKey = "zt";
    String classIdKey = "classid";
    String udidKey = "udid";
    /**
     * The upper-case "OS" is kept exactly as written. osKeyB and osKeyIu carry the same text.
     */
    String osKey = "OS";

    // 领导介绍列表
    int code5 = 5;
    String actionKey = "action";
    String actionGetLeaderList = "get_leader_list";
    /**
     * This differs from idKey only by case ("ID" against "id"), so the two are not
     * interchangeable.
     */
    String idUpperKey = "ID";
    String limitKey = "limit";
    String pageKey = "page";
    String rtimeKeyCap = "rtime";

    // 领导详情
    int code6 = 6;
    String actionKeyV = "action";
    String actionGetLeaderInfo = "get_leader_info";
    String idKeyX = "id";
    String ztKeyY = "zt";
    String classIdKeyZ = "classid";

    int code1 = 1;
    /**
     * This group spells the key "deviceid" with no underscore. Later groups use "device_id", as in
     * deviceIdKeyDN, so pick the constant from the group being built.
     */
    String deviceIdKey = "deviceid";
    String cityNameKey = "cityname";
    String ztKeyC = "zt";

    int code11 = 11;
    String usernameKey = "username";
    String passwordKey = "password";
    String typeKey = "type";
    /**
     * Mixed-case "RegistrationID" is kept verbatim. registrationIdKeyZ and registrationIdKeyBj
     * hold the same text.
     */
    String registrationIdKey = "RegistrationID";

    // 修改密码
    int code12 = 12;
    int code13 = 13;
    String oldPasswordKey = "pwdold";
    String newPasswordKey = "pwdnew";

    // 第三方登录
    int code14 = 14;
    String uidKey = "uid";
    String screenNameKey = "screen_name";
    String profileImageUrlKey = "profile_image_url";
    String loginTypeKey = "logintype";
    String registrationIdKeyZ = "RegistrationID";

    /**
     * Upper-case "DID" is kept verbatim, as it is again in didKeyIt.
     */
    String didKey = "DID";
    String osKeyB = "OS";

    int code7 = 7;

    int code8 = 8;

    int code9 = 9;

    int code10 = 10;

    String actionKeyAl = "action";
    String actionGetNewsReply = "get_news_reply";
    String aidKey = "aid";
    String classIdKeyAo = "classid";
    String limitKeyAp = "limit";
    String pageKeyAq = "page";
    String ztKeyAr = "zt";
    String deviceIdKeyAs = "deviceid";
    String cityNameKeyAt = "cityname";

    int code11b = 11;
    String tidKeyAx = "tid";
    String classIdKeyAy = "classid";
    String contentKey = "content";
    String phoneKeyBA = "phone";

    int code20 = 20;
    String phoneKeyBE = "phone";
    String codeKeyBF = "code";

    int code21 = 21;
    String uidKeyBJ = "uid";
    String loginTypeKeyBK = "logintype";

    int code22 = 22;
    String uidKeyBO = "uid";
    String screenNameKeyBP = "screen_name";
    String profileImageUrlKeyBQ = "profile_image_url";
    String loginTypeKeyBR = "logintype";

    int code23 = 23;

    int code24 = 24;
    String oauthTokenKey = "oauth_token";
    String loginTypeKeyBZ = "logintype";

    int code15 = 15;
    String typeKeyBe = "type";
    String phoneKeyBf = "phone";

    int code16 = 16;
    String registrationIdKeyBj = "RegistrationID";
    String codeKeyBk = "code";
    String passwordKeyBl = "password";
    String phoneKeyBm = "phone";

    int code17 = 17;
    String codeKeyBq = "code";
    String passwordKeyBr = "password";
    String phoneKeyBs = "phone";

    int code18 = 18;
    String usernameKeyBw = "username";

    int code19 = 19;

    String opKeyCB = "op";
    String noteListKey = "noteList";
    String cidKey = "cid";
    /**
     * The value is the text "3", not an int, so it can sit beside the other string parameters as
     * it is.
     */
    String valueThree = "3";
    String pageKeyCF = "page";
    String limitKeyCG = "limit";
    /**
     * The value is the text "10". valueTenCY, valueTenCt, valueTenDf and the other valueTen
     * constants are separate copies of it, so changing one count does not change the rest.
     */
    String valueTen = "10";

    int code30 = 30;
    String opKeyCK = "op";
    String areasKey = "areas";

    int code31 = 31;
    String opKeyCO = "op";
    String zanKey = "zan";
    String idKeyCQ = "id";
    String isNewsKey = "isNews";

    int code32 = 32;
    String opKeyCU = "op";
    String jianbaoKey = "jianbao";
    String pageKeyCW = "page";
    String limitKeyCX = "limit";
    String valueTenCY = "10";

    int code33 = 33;

    int code25 = 25;
    String udidKeyCd = "udid";

    // 消息列表
    int code26 = 26;
    String actionKeyCh = "action";
    String actionGetPushList = "get_push_list";
    String limitKeyCj = "limit";
    String pageKeyCk = "page";
    String userIdKey = "userid";

    // 搜索
    int code27 = 27;
    String actionKeyCp = "action";
    String actionGetNewsSearch = "get_news_search";
    String wordKey = "word";
    String pageKeyCs = "page";
    String valueTenCt = "10";

    int code28 = 28;
    /**
     * The full package-qualified text is compared as an exact string wherever it is used, so every
     * user must take it from this constant.
     */
    String messageExtraAction = "cn.com.elrotor.mobile.wxhn.activity.xiangwen.main.EXTRA_MESSAGER.main";
    String opKeyCx = "op";
    String indexKey = "index";

    int code29 = 29;
    String phoneKey = "phone";

    int code36 = 36;
    String opKeyDC = "op";
    String viewValue = "view";
    String idKeyDE = "id";
    String isNewsKeyDF = "isNews";

    int code37 = 37;
    String opKeyDI = "op";
    String addCmtValue = "addcmt";
    String idKeyDK = "id";
    String isNewsKeyDL = "isNews";
    String uidKeyDM = "uid";
    String deviceIdKeyDN = "device_id";
    String nameKey = "name";
    String locationKey = "location";
    String contentKeyDQ = "content";
    String yIndexKey = "yindex";
    String xIndexKey = "xindex";

    int code38 = 38;
    String opKeyDV = "op";
    String cmtsValue = "cmts";
    String idKeyDX = "id";
    String isNewsKeyDY = "isNews";

    String uidKeyDZ = "uid";
    String opKeyDb = "op";
    String myTsValue = "myts";
    String pageKeyDd = "page";
    String limitKeyDe = "limit";
    String valueTenDf = "10";
    String uidKeyDg = "uid";
    String deviceIdKeyDh = "device_id";

    // 我评论
    int code34 = 34;
    String opKeyDk = "op";
    String myCmtsValue = "mycmts";
    String pageKeyDm = "page";
    String limitKeyDn = "limit";
    String valueTenDo = "10";
    String uidKeyDp = "uid";
    String deviceIdKeyDq = "device_id";

    int code35 = 35;
    String opKeyDt = "op";
    String listValue = "list";
    String pageKeyDv = "page";
    String limitKeyDw = "limit";
    String valueTenDx = "10";

    String cidKeyDy = "cid";
    String areaKey = "area";

    /**
     * Lower-case "android" is the text sent as the value, not a key.
     */
    String androidValue = "android";
    String pageKeyEA = "page";

    // 左侧列表
    int code41 = 41;
    String actionKeyEE = "action";
    String actionGetLeftList = "get_left_list";

    // 乡音首页
    int code42 = 42;
    String actionKeyEJ = "action";
    String actionGetXiangyinMain = "get_xiangyin_main";

    // 乡音列表
    int code43 = 43;
    String actionKeyEO = "action";
    String actionGetXiangyinList = "get_xiangyin_list";
    String classIdKeyEQ = "classid";
    String pageKeyER = "page";
    /**
     * This list call sends its count under "size" rather than "limit", with valueTenET as the
     * value.
     */
    String sizeKey = "size";
    String valueTenET = "10";
    String rtimeKeyEU = "rtime";

    // 赞乡音
    int code44 = 44;
    String actionKeyEY = "action";
    String actionSetXiangyinZan = "set_xiangyin_zan";
    String deviceIdKeyEa = "device_id";
    String pageKeyEb = "page";
    String limitKeyEc = "limit";
    String valueTenEd = "10";

    String opKeyEf = "op";
    String addTsValue = "addts";
    String cidKeyEh = "cid";
    String areaKeyEi = "area";
    String uidKeyEj = "uid";
    String deviceIdKeyEk = "device_id";
    String tnameKey = "tname";
    String mobileKey = "mobile";
    String titleKey = "title";
    String contentKeyEo = "content";
    String danweiKey = "danwei";
    String yIndexKeyEq = "yindex";
    String xIndexKeyEr = "xindex";
    String addressKey = "address";
    String imgKey = "img";
    String locationKeyEu = "location";

    // 搜索
    int code39 = 39;
    String opKeyEx = "op";
    String searchKey = "search";
    String keywordKeyEz = "keyword";

    String udidKeyF = "udid";

    String actionKeyFC = "action";
    String actionGetLeaderIndex = "get_leader_index";

    int code52 = 52;
    String actionKeyFH = "action";
    String actionSetWeixinStore = "set_weixin_store";
    String idKeyFJ = "id";
    String stateKey = "state";
    String oauthTokenKeyFL = "oauth_token";

    // 设置微信信息
    int code54 = 54;
    String actionKeyFP = "action";
    String actionSetWeixinInfo = "set_weixin_info";
    String titleKeyFR = "title";
    String abscontentKey = "abscontent";
    String userKey = "user";
    String urlKey = "url";
    String imgKeyFV = "img";
    String idKeyFW = "id";
    String oauthTokenKeyFX = "oauth_token";

    int code56 = 56;
    String idKeyFa = "id";

    // 乡音类别列表
    int code45 = 45;
    String actionKeyFe = "action";
    String actionGetXiangyinClass = "get_xiangyin_class";

    String actionKeyFi = "action";
    String actionSetInfoXiangyin = "set_info_xiangyin";
    String titleKeyFk = "title";
    String contentKeyFl = "content";
    String oauthTokenKeyFm = "oauth_token";
    String addValue = "add";
    String classIdKeyFo = "classid";
    String udidKeyFp = "udid";
    String yIndexKeyFq = "yindex";
    String xIndexKeyFr = "xindex";
    String imgKeyFs = "img";
    /**
     * The capital S in "Source" is part of the key text.
     */
    String sourceKey = "Source";
    String mobileKeyFu = "mobile";

    int code46 = 46;
    String classIdKeyFy = "classid";

    int code48 = 48;
    String cityKey = "city";

    // 政务

    String govIdKey = "gov_id";
    String typeIdKey = "type_id";
    String areaIdKey = "area_id";
    String pageKeyGF = "page";

    int code62 = 62;
    String widKey = "wid";
    String contentKeyGK = "content";
    String oauthTokenKeyGL = "oauth_token";

    int code63 = 63;
    String widKeyGP = "wid";
    String pageKeyGQ = "page";

    int code64 = 64;
    String widKeyGU = "wid";

    int code65 = 65;
    String govIdKeyGY = "gov_id";
    String typeIdKeyGZ = "type_id";
    String xhnValue = "xhn";
    // \uffe5 对应￥
    String yenSign = "\uffe5";

    // 短链接
    String shortCodeUrl = "https://app.example/qrsys/index.php?s=/home/api/shortcode";
    String codeKeyGd = "code";

    int code57 = 57;
    String pidKey = "pid";
    /**
     * This is the same text as pidValueHO, but the two are separate constants, so editing one
     * leaves the other as it is.
     */
    String pidValue = "1436";

    int code58 = 58;

    int code59 = 59;
    String levelKey = "level";
    String typeKeyGq = "type";
    String cityIdKey = "city_id";
    String areaIdKeyGs = "area_id";
    String parentIdKey = "parent_id";

    int code60 = 60;
    String areaIdKeyGx = "area_id";
    String typeKeyGy = "type";

    int code61 = 61;

    int code2 = 2;

    int code70 = 70;
    String keywordKeyHE = "keyword";
    String pageKeyHF = "page";

    int code71 = 71;
    String limitKeyHJ = "limit";

    int code72 = 72;
    String pidKeyHN = "pid";
    /**
     * Keep this in step with pidValue if both must send the same pid. Nothing links the two.
     */
    String pidValueHO = "1436";

    int code73 = 73;
    String idKeyHS = "id";
    String udidKeyHT = "udid";

    int code74 = 74;
    String udidKeyHX = "udid";

    int code75 = 75;
    String tagIdKey = "tag_id";
    String nicknameKey = "nickname";
    String mobileKeyHc = "mobile";
    String areaIdKeyHd = "area_id";
    String titleKeyHe = "title";
    String contentKeyHf = "content";
    String picsKey = "pics";
    String oauthTokenKeyHh = "oauth_token";
    /**
     * This key uses an underscore ("to_name"), unlike nicknameKey in the same group.
     */
    String toNameKey = "to_name";

    int code66 = 66;
    String pageKeyHm = "page";
    String govIdKeyHn = "gov_id";
    String rtimeKeyHo = "rtime";
    String udidKeyHp = "udid";

    int code67 = 67;
    String govIdKeyHt = "gov_id";
    String pageKeyHu = "page";

    int code68 = 68;

    int code69 = 69;

    int code77 = 77;
    String pageKeyIe = "page";

    int code78 = 78;
    String pageKeyIi = "page";

    // 新闻详情
    int code79 = 79;
    String actionKeyIm = "action";
    String actionGetNewsContent = "get_news_content";
    String actionGetLeaderInfoIo = "get_leader_info";
    String idKeyIp = "id";
    String ztKeyIq = "zt";
    String whatKey = "what";
    String classIdKeyIs = "classid";
    String didKeyIt = "DID";
    String osKeyIu = "OS";

    String udidKeyK = "udid";
    String classIdKeyL = "classid";

    int code3 = 3;
    String pageKeyP = "page";
    String classIdKeyQ = "classid";
    String rtimeKeyR = "rtime";
    String limitKeyS = "limit";
    String udidKeyT = "udid";

    int code10b = 10;
    String whatKeyV = "what";
    String typeIdKeyX = "type_id";


    int code4 = 4;
    //APP启动
    String startPageUrl = HttpConstants.URL_APP + "getStart";
    /**
     * A class literal does not run the named class's static initialiser. Holding it here only
     * records which class goes with the address above.
     */
    Class startPageClass = AdRepository.class;

    /**
     * This is the same address as listUrlN. The two entries differ only in the class paired with
     * them.
     */
    String listUrlI = HttpConstants.URL_NEWS + "getlist";
    Class listClassJ = NewsAdRepository.class;

    String listUrlN = HttpConstants.URL_NEWS + "getlist";
    Class listClassO = NewsListLoader.class;

    /**
     * The livelihood base is used here. indexUrl and classUrl append "index" and "getclass" to
     * the same base.
     */
    String listUrlW = HttpConstants.URL_LIVELIHOOD + "getlist";

    //专题 - 列表
    String listUrlY = HttpConstants.URL_TOPIC_NEWS + "getlist";

    //新闻内容
    String contentUrlA = HttpConstants.URL_NEWS + "getcontent";
    Class contentClassB = NewsRepository.class;

    //专题 - 新闻内容
    String contentUrlI = HttpConstants.URL_TOPIC_NEWS + "getcontent";

    /**
     * This bare base address has no path added. Several entries below share it (baseUrlT,
     * baseUrl, pushListUrl and others), and the action value sent with each call, such as
     * actionGetPushList, tells those calls apart.
     */
    String baseUrlK = HttpConstants.URL_WXHN_PUSH;
    Class listClassL = NewsListSync.class;

    String baseUrlT = HttpConstants.URL_WXHN_PUSH;
    Class listClassU = NewsDetailLoader.class;

    Class favoriteAddParser = FavoriteAdd.class;

    Class favoriteCancelParser = FavoriteCancel.class;

    Class favoriteListParser = FavoriteList.class;


    String baseUrl = HttpConstants.URL_WXHN_PUSH;
    Class commentClass = CommentListLoader.class;

    //评论接口 - 提交评论
    String commitUrl = HttpConstants.URL_BBS_API + "wxhn_commit.php";
    /**
     * ApiResultHandler is paired with many of the account addresses below. A change to it affects
     * all of them at once.
     */
    Class commitParser = ApiResultHandler.class;

    //登录
    String loginUrl = HttpConstants.URL_BBS_API + "wxhn_login.php";
    Class loginParser = PasswordLogin.class;

    //退出登录
    String logoutUrl = HttpConstants.URL_BBS_API + "ajax_logout.php";
    Class logoutParser = ApiResultHandler.class;

    //修改密码
    String changePwdUrl = HttpConstants.URL_BBS_API + "ajax_changepwd.php";
    Class changePwdParser = ApiResultHandler.class;

    //第三方登录
    String loginPassportUrl = HttpConstants.URL_BBS_API + "login_passport.php";
    Class loginPassportParser = ThirdPartyLogin.class;

    //头像
    String avatorUrl = HttpConstants.URL_BBS_API + "ajax_avator.php";

    //发送验证码
    String smsSendUrl = HttpConstants.URL_BBS_API + "sms_send.php";
    Class smsSendParser = ApiResultHandler.class;

    //手机注册
    String smsRegisterUrl = HttpConstants.URL_BBS_API + "sms_register.php";
    Class smsRegisterParser = PhoneRegister.class;

    //短信设置密码
    String smsPasswordUrl = HttpConstants.URL_BBS_API + "sms_password.php";
    Class smsPasswordParser = ApiResultHandler.class;

    //设置登录名
    String setUsernameUrl = HttpConstants.URL_BBS_API + "set_username.php";
    Class setUsernameParser = ApiResultHandler.class;

    //验证手机号码
    String mobileVerfUrl = HttpConstants.URL_BBS_API + "mobile_verf.php";
    Class mobileVerfParser = ApiResultHandler.class;

    //修改手机号码
    String modifyMobileUrl = HttpConstants.URL_BBS_API + "modify_mobile.php";
    Class modifyMobileParser = ApiResultHandler.class;

    //第三方登录-验证
    String threeVerfUrl = HttpConstants.URL_BBS_API + "three_verf.php";
    Class threeVerfParser = ApiResultHandler.class;

    //第三方登录
    String threePortUrl = HttpConstants.URL_BBS_API + "three_port.php";
    Class threePortParser = ApiResultHandler.class;

    //查询第三方账户关联
    String threeRelationUrl = HttpConstants.URL_BBS_API + "three_relation.php";
    Class threeRelationParser = ApiResultHandler.class;

    //用户信息
    String userInfoUrl = HttpConstants.URL_BBS_API + "ajax_userinfo.php";
    Class userInfoParser = UserProfileFetch.class;

    String allMenuUrl = HttpConstants.URL_APP + "getAllMenu";
    Class subscriptionParser = SubscriptionManager.class;

    String pushListUrl = HttpConstants.URL_WXHN_PUSH;
    Class pushListParser = PushListLoader.class;

    //搜索
    String baseUrlCn = HttpConstants.URL_WXHN_PUSH;
    Class newsClassCo = NewsSearchLoader.class;

    Class xiangwenNewsParser = XiangwenNewsLoader.class;

    Class xiangwenNoteListParser = NoteListApi.class;

    Class xiangwenAreaParser = AreaApi.class;

    Class xiangwenZanParser = ApiResultHandler.class;

    Class newsClassXiangwenList = XiangwenListLoader.class;

    Class myTopicParser = MyTopicLoader.class;

    Class myCommentParser = MyCommentLoader.class;

    Class xiangwenListParser = NewsListApi.class;

    Class xiangwenDetailParser = XiangwenDetailLoader.class;

    Class commentPostParser = ApiResultHandler.class;

    Class commentListParser = cn.com.elrotor.mobile.wxhn.news.xiangwen2.CommentListLoader.class;

    //照片上传
    String uploadPicUrl = HttpConstants.URL_TS_API_PHP + "?act=xhn&version=3&token=YOUR_APP_TOKEN&op=uppic";

    Class xiangwenSearchParser = XiangwenSearchLoader.class;

    String leftMenuUrl = HttpConstants.URL_WXHN_PUSH;
    Class leftMenuParser = LeftMenuRequest.class;

    String baseUrlXiangyingHome = HttpConstants.URL_WXHN_PUSH;
    Class newsClassXiangyingHome = XiangyingHomeLoader.class;

    String baseUrlEM = HttpConstants.URL_WXHN_PUSH;
    Class newsClassEN = XiangyingListLoader.class;

    String baseUrlXiangyingZan = HttpConstants.URL_WXHN_PUSH;
    Class newsClassXiangyingZan = ApiResultHandler.class;

    String baseUrlXiangyingType = HttpConstants.URL_WXHN_PUSH;
    Class newsClassXiangyingType = XiangyingTypeLoader.class;

    //乡音图片上传
    String xiangyinUploadUrl = HttpConstants.URL_WXHN_PUSH + "?action=set_xiangyin_upload" + HttpConstants.QUERY_SUFFIX;

    String baseUrlFh = HttpConstants.URL_WXHN_PUSH;

    //专题 - 首页
    String indexUrlFw = HttpConstants.URL_TOPIC_NEWS + "index";
    Class zhuantiParser = ZhuantiLoader.class;

    String baseUrlFA = HttpConstants.URL_WXHN_PUSH;
    Class newsClassFB = LeaderSync.class;


    String baseUrlFF = HttpConstants.URL_WXHN_PUSH;
    Class accountClassFG = ApiResultHandler.class;

    String baseUrlFN = HttpConstants.URL_WXHN_PUSH;
    Class accountClassFO = ApiResultHandler.class;

    Class shortCodeParser = ShortCodeRequest.class;


    //政务
    String areaIdUrl = HttpConstants.URL_AREA + "getAreaId";
    Class areaIdParser = AreaLoader.class;

    String typeUrl = HttpConstants.URL_WEN + "getType";
    Class typeParser = WenzhengTypeLoader.class;

    String govListUrl = HttpConstants.URL_GOV + "getGovList";
    Class zhengwuClassGo = GovListLoader.class;

    /**
     * This uses the same loader class as govListUrl, so both responses pass through GovListLoader.
     */
    String govListByIdUrl = HttpConstants.URL_GOV + "getGovListById";
    Class zhengwuClassGw = GovListLoader.class;

    String zhengwuListUrl = HttpConstants.URL_WEN + "getlist";
    Class zhengwuListParser = WenzhengListLoader.class;

    String addPostUrl = HttpConstants.URL_WEN + "addPost";
    Class addPostParser = WenzhengReplySubmitter.class;

    String postListUrl = HttpConstants.URL_WEN + "getPostList";
    Class zhengwuClassGO = PostListLoader.class;

    String viewUrl = HttpConstants.URL_WEN + "getView";
    Class replyProgressParser = ReplyProgressRequest.class;

    String addUrl = HttpConstants.URL_WEN + "add";
    /**
     * The complaint's reply is only statecode and message, read the same way as addPostUrl's.
     */
    Class addParser = WenzhengReplySubmitter.class;

    String zhengwuUrl = HttpConstants.URL_NEWS + "getzhengwu";
    Class departmentPostParser = DepartmentPostLoader.class;

    String replyListUrl = HttpConstants.URL_WEN + "getreplylist";
    Class departmentReplyParser = DepartmentReplyLoader.class;

    String telListUrl = HttpConstants.URL_WEN + "getTelList";
    Class zhengwuClassHx = TelListLoader.class;

    String rankingUrl = HttpConstants.URL_GOV + "getRanking";
    Class rankingParser = RankingLoader.class;

    String searchUrl = HttpConstants.URL_WEN + "search";
    Class searchParser = WenzhengSearchLoader.class;

    String hotTagsUrl = HttpConstants.URL_WEN + "getHotTags";
    Class hotTagParser = HotTagLoader.class;

    String areaUrl = HttpConstants.URL_AREA + "getArea";
    Class areaTreeParser = AreaTreeLoader.class;

    /**
     * The address and class match contentUrlA and contentClassB. These are separate constants, so
     * a change to one pair does not reach the other.
     */
    String contentUrlHQ = HttpConstants.URL_NEWS + "getcontent";
    Class listClassHR = NewsRepository.class;

    String indexUrl = HttpConstants.URL_LIVELIHOOD + "index";
    Class indexParser = ZhengwuMainLoader.class;

    String classUrl = HttpConstants.URL_LIVELIHOOD + "getclass";
    Class classParser = ZhengwuOpenColumnLoader.class;

    String myWenUrl = HttpConstants.URL_WEN + "getmywen";
    Class zhengwuClassId = MyWenLoader.class;

    String myReplyUrl = HttpConstants.URL_WEN + "getmyreply";
    Class zhengwuClassIh = MyReplyLoader.class;


    String baseUrlIk = HttpConstants.URL_WXHN_PUSH;
    /**
     * This pairs the push base address with NewsRepository, whose request sends get_news_content.
     */
    Class listClassIl = NewsRepository.class;

}
