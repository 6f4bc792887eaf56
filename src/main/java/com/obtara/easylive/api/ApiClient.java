package com.obtara.easylive.api;

/**
 * Holds one shared instance of each API module, each created on its first getter call.
 */
public class ApiClient {
	// 自身实例
	private static ApiClient instance;
	// 模块实例
	private PaymentApi userInfo;
	private RegisterApi roomInfo;
	private UserApi giftManager;
	private LiveApi chatManager;
	private HomeApi followManager;
	private SongApi rankManager;
	private ShareApi shareApi;
	private PushApi profileManager;
	private StatsApi payManager;
	private CertApi songManager;
	private MicApi messageManager;
	private MultiLiveApi settingsManager;

	// Retrofit 模块实例
	private RoomService liveService;
	private UserWorkApi chatService;
	private PkService mediaService;
	private GiftApi songService;
	private PaymentService uploadService;

	private LiveApiService payService;
	private MultiLiveService accountService;
	private ShortVideoApi webService;

	/**
	 * The client itself is created on first request and then reused for every later call.
	 */
	public static synchronized ApiClient getInstance() {
		if (instance == null) {
			instance = new ApiClient();
		}
		return instance;
	}

	public PaymentApi getUserInfo() {
		if (userInfo == null) {
			userInfo = new PaymentApi();
		}
		return userInfo;
	}

	public RegisterApi getRoomInfo() {
		if (roomInfo == null) {
			roomInfo = new RegisterApi();
		}
		return roomInfo;
	}

	public UserApi getGiftManager() {
		if (giftManager == null) {
			giftManager = new UserApi();
		}
		return giftManager;
	}

	public LiveApi getChatManager() {
		if (chatManager == null) {
			chatManager = new LiveApi();
		}
		return chatManager;
	}

	/** The relationship calls (getMyRelationship, getRelationRank) live in LiveApi. */
	public LiveApi getRelationshipManager() {
		return getChatManager();
	}

	/**
	 * Synchronized getters ensure concurrent first calls still create only one instance.
	 */
	public synchronized HomeApi getFollowManager() {
		if (followManager == null) {
			followManager = new HomeApi();
		}
		return followManager;
	}

	public synchronized SongApi getRankManager() {
		if (rankManager == null) {
			rankManager = new SongApi();
		}
		return rankManager;
	}

	public synchronized ShareApi getShareApi() {
		if (shareApi == null) {
			shareApi = new ShareApi();
		}
		return shareApi;
	}

	public synchronized PushApi getProfileManager() {
		if (profileManager == null) {
			profileManager = new PushApi();
		}
		return profileManager;
	}

	public synchronized StatsApi getPayManager() {
		if (payManager == null) {
			payManager = new StatsApi();
		}
		return payManager;
	}

	public synchronized CertApi getSongManager() {
		if (songManager == null) {
			songManager = new CertApi();
		}
		return songManager;
	}

	public synchronized MicApi getMessageManager() {
		if (messageManager == null) {
			messageManager = new MicApi();
		}
		return messageManager;
	}

	/** The screen-record upload signature call lives in MicApi. */
	public MicApi getScreenRecordApi() {
		return getMessageManager();
	}

	public synchronized MultiLiveApi getSettingsManager() {
		if (settingsManager == null) {
			settingsManager = new MultiLiveApi();
		}
		return settingsManager;
	}

	// Retrofit 模块
	public synchronized RoomService getLiveService() {
		if (liveService == null) {
			liveService = RetrofitFactory.createRetrofit(RoomService.baseUrl).create(RoomService.class);
		}
		return liveService;
	}

	public synchronized UserWorkApi getChatService() {
		if (chatService == null) {
			chatService = RetrofitFactory.createRetrofit(UserWorkApi.baseUrl).create(UserWorkApi.class);
		}
		return chatService;
	}

	public synchronized PkService getMediaService() {
		if (mediaService == null) {
			mediaService = RetrofitFactory.createRetrofit(PkService.baseUrl).create(PkService.class);
		}
		return mediaService;
	}

	public GiftApi getSongService() {
		if (songService == null) {
			songService = RetrofitFactory.createRetrofit(GiftApi.baseUrl).create(GiftApi.class);
		}
		return songService;
	}

	public PaymentService getUploadService() {
		if (uploadService == null) {
			uploadService = RetrofitFactory.createRetrofit(PaymentService.baseUrl).create(PaymentService.class);
		}
		return uploadService;
	}

	/**
	 * Built with createRetrofitWithoutCache rather than createRetrofit, unlike most services here.
	 */
	public synchronized LiveApiService getPayService() {
		if (payService == null) {
			payService = RetrofitFactory.createRetrofitWithoutCache(LiveApiService.baseUrl).create(LiveApiService.class);
		}
		return payService;
	}


	public synchronized MultiLiveService getAccountService() {
		if (accountService == null) {
			accountService = RetrofitFactory.createRetrofit(MultiLiveService.baseUrl).create(MultiLiveService.class);
		}
		return accountService;
	}

	/**
	 * Uses a base URL fixed here instead of an interface baseUrl, and the no-cache Retrofit
	 * variant.
	 */
	public synchronized ShortVideoApi getWebService() {
		if (webService == null) {

			String baseUrl = "http://api.live.example/api_new.php/";
			webService = RetrofitFactory.createRetrofitWithoutCache(baseUrl).create(ShortVideoApi.class);
		}
		return webService;
	}
}
