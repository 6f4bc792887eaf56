/*
 * Holds one process-wide ApiClient that hands out a single shared instance of each API module.
 * Each module is created on its first request and reused afterwards. Plain modules are built with
 * new. The Retrofit-backed services are interfaces, turned into working objects by a Retrofit that
 * RetrofitFactory builds from each service's base URL. Two getters are aliases that return an
 * existing module rather than a separate one, so callers of either share that module's state.
 */
package com.obtara.easylive.api;

public class ApiClient {
	// 自身实例
	private static ApiClient instance;
	// 模块实例
	private PaymentApi paymentApi;
	private RegisterApi registerApi;
	private UserApi userApi;
	private LiveApi liveApi;
	private HomeApi homeApi;
	private SongApi songApi;
	private ShareApi shareApi;
	private PushApi pushApi;
	private StatsApi statsApi;
	private CertApi certApi;
	private MicApi micApi;
	private MultiLiveApi multiLiveApi;

	// Retrofit 模块实例
	private RoomService roomService;
	private UserWorkApi userWorkApi;
	private PkService pkService;
	private GiftApi giftApi;
	private PaymentService paymentService;

	private LiveApiService liveApiService;
	private MultiLiveService multiLiveService;
	private ShortVideoApi shortVideoApi;

	/**
	 * Synchronized on the class so that concurrent first calls cannot each construct an ApiClient;
	 * once set, the instance is never cleared.
	 */
	public static synchronized ApiClient getInstance() {
		if (instance == null) {
			instance = new ApiClient();
		}
		return instance;
	}

	public PaymentApi getPaymentApi() {
		if (paymentApi == null) {
			paymentApi = new PaymentApi();
		}
		return paymentApi;
	}

	public RegisterApi getRegisterApi() {
		if (registerApi == null) {
			registerApi = new RegisterApi();
		}
		return registerApi;
	}

	public UserApi getUserApi() {
		if (userApi == null) {
			userApi = new UserApi();
		}
		return userApi;
	}

	public LiveApi getLiveApi() {
		if (liveApi == null) {
			liveApi = new LiveApi();
		}
		return liveApi;
	}

	/** The relationship calls (getMyRelationship, getRelationRank) live in LiveApi. */
	public LiveApi getRelationshipManager() {
		// Returns the same object that getLiveApi holds, creating it if needed, so relationship
		// callers and live callers share one LiveApi.
		return getLiveApi();
	}

	public synchronized HomeApi getHomeApi() {
		if (homeApi == null) {
			homeApi = new HomeApi();
		}
		return homeApi;
	}

	public synchronized SongApi getSongApi() {
		if (songApi == null) {
			songApi = new SongApi();
		}
		return songApi;
	}

	public synchronized ShareApi getShareApi() {
		if (shareApi == null) {
			shareApi = new ShareApi();
		}
		return shareApi;
	}

	public synchronized PushApi getPushApi() {
		if (pushApi == null) {
			pushApi = new PushApi();
		}
		return pushApi;
	}

	public synchronized StatsApi getStatsApi() {
		if (statsApi == null) {
			statsApi = new StatsApi();
		}
		return statsApi;
	}

	public synchronized CertApi getCertApi() {
		if (certApi == null) {
			certApi = new CertApi();
		}
		return certApi;
	}

	public synchronized MicApi getMicApi() {
		if (micApi == null) {
			micApi = new MicApi();
		}
		return micApi;
	}

	/** The screen-record upload signature call lives in MicApi. */
	public MicApi getScreenRecordApi() {
		// Delegates to the synchronized getMicApi, so screen-record callers and mic callers share
		// one MicApi.
		return getMicApi();
	}

	public synchronized MultiLiveApi getMultiLiveApi() {
		if (multiLiveApi == null) {
			multiLiveApi = new MultiLiveApi();
		}
		return multiLiveApi;
	}

	// Retrofit 模块
	public synchronized RoomService getRoomService() {
		// The Retrofit built here is not kept in a field; only the generated service object is
		// stored, so later calls reuse it without rebuilding.
		if (roomService == null) {
			roomService = RetrofitFactory.createRetrofit(RoomService.baseUrl).create(RoomService.class);
		}
		return roomService;
	}

	public synchronized UserWorkApi getUserWorkApi() {
		if (userWorkApi == null) {
			userWorkApi = RetrofitFactory.createRetrofit(UserWorkApi.baseUrl).create(UserWorkApi.class);
		}
		return userWorkApi;
	}

	public synchronized PkService getPkService() {
		if (pkService == null) {
			pkService = RetrofitFactory.createRetrofit(PkService.baseUrl).create(PkService.class);
		}
		return pkService;
	}

	public GiftApi getGiftApi() {
		if (giftApi == null) {
			giftApi = RetrofitFactory.createRetrofit(GiftApi.baseUrl).create(GiftApi.class);
		}
		return giftApi;
	}

	public PaymentService getPaymentService() {
		if (paymentService == null) {
			paymentService = RetrofitFactory.createRetrofit(PaymentService.baseUrl).create(PaymentService.class);
		}
		return paymentService;
	}

	public synchronized LiveApiService getLiveApiService() {
		if (liveApiService == null) {
			// Unlike most services here, this one is built with createRetrofitWithoutCache rather
			// than createRetrofit.
			liveApiService = RetrofitFactory.createRetrofitWithoutCache(LiveApiService.baseUrl).create(LiveApiService.class);
		}
		return liveApiService;
	}


	public synchronized MultiLiveService getMultiLiveService() {
		if (multiLiveService == null) {
			multiLiveService = RetrofitFactory.createRetrofit(MultiLiveService.baseUrl).create(MultiLiveService.class);
		}
		return multiLiveService;
	}

	public synchronized ShortVideoApi getShortVideoApi() {
		if (shortVideoApi == null) {

			// The base address is fixed in this method instead of read from a baseUrl constant on
			// the interface. It ends with a slash, which Retrofit requires of a base URL.
			String baseUrl = "http://api.live.example/api_new.php/";
			shortVideoApi = RetrofitFactory.createRetrofitWithoutCache(baseUrl).create(ShortVideoApi.class);
		}
		return shortVideoApi;
	}
}
