/*
 * A live wallpaper engine that draws a 1024 by 1024 forest scene and animates it frame by frame.
 * The scene is made of named sprites, each registered with set and then fetched by name through
 * get. startAction builds the sprites and starts analytics, the status-code receiver and the
 * subscription check. After that, reStartAction picks either the bear layout or the deer layout,
 * roopAction moves every creature using direction flags kept in the engine's arrays, and
 * touchAction reacts to taps. When no subscription is recorded, trialFunc sets m2day_flag, which
 * hides the animals from then on. A broadcast then loads a banner WebView whose JavaScript can
 * broadcast back.
 */
package uistore.fieldsystem.lost_in_the_forest_free;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Random;

import jp.co.fieldsystem.analytics.MyAnalytics;
import jp.co.fieldsystem.analytics.MyAnalyticsWallpaper;
import jp.co.fieldsystem.billing.BillingPreferencesEdit;
import jp.co.fieldsystem.billing.CheckSubscriptionsStatus;
import jp.co.fieldsystem.livewallpaper_lib.MyWallpaperService;

/**
 * Hands the system an ActionEngine built on the application context and exposes the preferences
 * name used by prefName.
 */
public class Action extends MyWallpaperService {

    /**
     * Returned by prefName, so the base engine reads its settings under this name.
     */
    public static String SHARED_PREFS_NAME = "uistore.fieldsystem.lost_in_the_forest_free";

	@Override
	public WallpaperService.Engine onCreateEngine() {
		return new ActionEngine(getApplicationContext());
	}

	/**
	 * Keeps all scene state in fields. Positions are in the DispW by DispH view space that
	 * startAction sets through setViewSize.
	 */
	class ActionEngine extends MyEngine {
		/**
		 * Also the bounds birds fly across, and the source of the butterfly landing limits 824
		 * (DispW - 200) and 580 (DispW - 444).
		 */
		private static final int DispW = 1024;
		private static final int DispH = 1024;

        //今日の壁紙フラグ（背景のみ表示）
        private boolean m2day_flag;

		/**
		 * Set by kuma_shika. While it is true, taps on the deer and rabbit are ignored, the
		 * per-frame reset of those sprites is skipped, and butterflies can only land at some x
		 * positions.
		 */
		private boolean kuma;	//熊フラグ

		//リスの座標
		private int risu_n = 0;
		/**
		 * Entry risu_n - 1 gives the start pose. Squirrel 1 starts at (735,-70) facing normally
		 * and climbs down. Squirrel 2 starts at (822,750), flipped on both axes, and climbs up.
		 */
		private int[] risuX = {735,822};
		private int[] risuY = { -70,750 };
		private float[] risuSX = { 1.0f,-1.0f };
		private float[] risuSY = { 1.0f,-1.0f };

		//蝶々の座標
		private boolean[] chouF = new boolean[6];
		/**
		 * Horizontal and vertical direction flags (+1 or -1) for each butterfly, passed into
		 * chou_mvX and chou_mvY and stored back after each call.
		 */
		private int[] chouFX = {1,1,1,1,1,1};
		private int[] chouFY = {1,1,1,1,1,1};
		/**
		 * The y a resting butterfly took off from. chou_hv uses it as the landing height.
		 */
		private float[] chouNY = { 0,0,0,0,0,0 };
		/**
		 * chouH stays true until chou_hv reports a landing. chouHY is true while the butterfly
		 * hovers upward and false once it starts to descend.
		 */
		private boolean[] chouH = new boolean[6];
		private boolean[] chouHY = {true,true,true,true,true,true};
		/**
		 * chou_mvX turns a butterfly back when it passes these x limits.
		 */
		private int cMaxX=900;
		private int cMinX=100;

		//ハチの向き
		private double[] hachiD = { Math.random()*2*Math.PI,Math.random()*2*Math.PI };

		//木の葉の座標
		private int[] haX = new int[6];
		/**
		 * The centre x of each leaf's swing, reset to 100..923 whenever a leaf restarts. Only
		 * entries 0..3 are used, and haX holds the matching direction flag.
		 */
		private float[] haDX = { 0,0,0,0,0,0 };

	    /**
	     * The only random source for the scene except the bee headings, which use Math.random.
	     */
	    Random Rand = new Random();

	    /**
	     * Created in startAction. reStartAction and onDestroy call it, so both rely on startAction
	     * having run first.
	     */
	    public MyAnalytics analytics;

       	//タスクバー広告用
       	private boolean isAlert = false;

	    //課金用フラグ
	  	private boolean billingOn = false;

		//フリー版WebView
		public MyFreeVerWebView WV;

		/**
		 * The cast throws ClassCastException unless the application object is a MyFreeVerWebView.
		 * WV holds the shared banner WebView field.
		 */
		public ActionEngine(Context c) {
	       	super(c);
	  		WV = (MyFreeVerWebView) getApplication();
		}

		@Override
		public void startAction() {

			unsetAll();

	        //Analyticsの読み込み
	        analytics = new MyAnalyticsWallpaper(getApplicationContext(),this);
	        analytics.startAnalytics();

		    //ステータスコードをreceiverする
			IntentFilter filterSC = new IntentFilter(getPackageName() + ".STATUS_CODE");
	    	// Listens for the package name plus ".STATUS_CODE". onDestroy unregisters this same
	    	// receiver.
	    	registerReceiver(ReceiverSC,filterSC);

			setTrial();

	        //サブスクリプションステータス更新
	        CheckSubscriptionsStatus check = new CheckSubscriptionsStatus(myContext);
	        // Refreshes the stored subscription state that trialFunc later reads.
	        check.checkHAStatus();

			setPreviewX(0.5f);
			// Sprite coordinates below are in this 1024 by 1024 space.
			setViewSize(DispW, DispH, 0.5f);
			setBgColor(android.R.color.black);
			//デフォルトのイージング
			setAllEasing();

			//アクション開始からの経過時間
			myCommon.miriTimeFromBoot();

			//背景
			set("bg");	//背景
			get("bg").addImage(R.drawable.bg);

	        //今日の壁紙なら背景画像のみ
			if(m2day_flag==false){
				//しかさん
				set("shika_l1");	//しかさん左
				get("shika_l1").addImage(R.drawable.shika_l_1);

				set("shika_l2");	//しかさん左
				get("shika_l2").addImage(R.drawable.shika_l_2);

				set("shika_r");	//しかさん右
				get("shika_r").addImage(R.drawable.shika_r);
				get("shika_r").nowX = 807;
				get("shika_r").nowY = 612;

				set("shika_c1_1");	//しかさん中央前
				get("shika_c1_1").addImage(R.drawable.shika_c1_1);

				set("shika_c1_2");	//しかさん中央前
				get("shika_c1_2").addImage(R.drawable.shika_c1_2,1600);

				set("shika_c2_1");	//しかさん中央後
				get("shika_c2_1").addImage(R.drawable.shika_c2_1);

				set("shika_c2_2");	//しかさん中央後
				get("shika_c2_2").addImage(R.drawable.shika_c2_2,1600);

				//鳥
				set("tori0");
				set("tori1");
				set("tori2");

				// Each of the three birds gets six frames, bird1 to bird6, looked up by name
				// through getClassMember. The birds stay hidden until tori_mv launches them.
				for(int i=0;i<=2;i++){
					for(int j=0;j<=5;j++){
						get("tori" + i).addImage(myCommon.getClassMember(R.drawable.class,"bird" + (j+1)),50);
					}
					get("tori" + i).visible = false;
				}
			}

		    //下の木
		    set("bg_f");
		    get("bg_f").addImage(R.drawable.bg_btm);
			get("bg_f").nowY = 641;

		    //裏の木
		    set("bg_tree");
		    get("bg_tree").addImage(R.drawable.tree);
		    get("bg_tree").nowX = 724;

	        //今日の壁紙なら背景画像のみ
			if(m2day_flag == false){
			    //リス
		    	set("risu1");
		    	get("risu1").addImage(R.drawable.risu1,100);
		    	get("risu1").addImage(R.drawable.risu2,100);
		    	get("risu1").addAnim(1200);
		    	get("risu1").addAnim(500);
		    	get("risu1").addAnim(500);
		    	get("risu1").addAnim(900);
		    	get("risu1").getAnim(0).toMove(735,345);
		    	get("risu1").getAnim(1).toMove(780,420);
		    	get("risu1").getAnim(1).toScale(-1,1);
		    	get("risu1").getAnim(2).toMove(820,500);
		    	get("risu1").getAnim(3).toMove(822,750);

		    	set("risu2");
		    	get("risu2").addImage(R.drawable.risu1,100);
		    	get("risu2").addImage(R.drawable.risu2,100);
		    	get("risu2").addAnim(900);
		    	get("risu2").addAnim(500);
		    	get("risu2").addAnim(500);
		    	get("risu2").addAnim(1200);
		    	get("risu2").getAnim(0).toMove(820,500);
		    	get("risu2").getAnim(1).toMove(780,420);
		    	get("risu2").getAnim(1).toScale(1,-1);
		    	get("risu2").getAnim(2).toMove(735,345);
		    	get("risu2").getAnim(3).toMove(735,-70);

		        //前面の木（リスのとき）
		    	set("bg_tree_fore");
		    	get("bg_tree_fore").addImage(R.drawable.tree);
		    	get("bg_tree_fore").nowX = 724;
		    	get("bg_tree_fore").visible = false;
			}

	          //下の木
	          set("bg_tree_btm");
	          get("bg_tree_btm").addImage(R.drawable.tree_btm);
	          get("bg_tree_btm").nowX = 686;
	          get("bg_tree_btm").nowY = 724;

	        //今日の壁紙なら背景画像のみ
			if(m2day_flag == false){
			          //うさぎ
				set("rabbit1");
				get("rabbit1").addImage(R.drawable.rabbit1);

				set("rabbit2");
				get("rabbit2").addImage(R.drawable.rabbit2,1600);

				get("rabbit1").nowX = 54;
				get("rabbit1").nowY = 651;
				get("rabbit2").nowX = 54;
				get("rabbit2").nowY = 651;

				//熊3
				set("kuma3");
				get("kuma3").addImage(R.drawable.kuma_base);
				get("kuma3").nowAlpha = 255;
				get("kuma3").nowX = 552;
				get("kuma3").nowY = 594;

				//熊1
				set("kuma1");
				get("kuma1").addImage(R.drawable.kuma1);
				get("kuma1").nowAlpha = 255;
				get("kuma1").addAnim(1500);
				get("kuma1").addAnim(1500);
				get("kuma1").getAnim(0).toAlpha(0);
				get("kuma1").getAnim(1).toAlpha(255);

				//熊2
				set("kuma2");
				get("kuma2").addImage(R.drawable.kuma2);
				get("kuma2").nowAlpha = 0;
				get("kuma2").addAnim(1500);
				get("kuma2").addAnim(1500);
				get("kuma2").getAnim(0).toAlpha(255);
				get("kuma2").getAnim(1).toAlpha(0);

				//しか・くま座標
				for(int i=1;i<=2;i++){
					get("shika_l" + i).nowX = 159;
					get("shika_l" + i).nowY = 575;

					get("shika_c1_" + i).nowX = 248;
					get("shika_c1_" + i).nowY = 537;

					get("shika_c2_" + i).nowX = 492;
					get("shika_c2_" + i).nowY = 574;

					get("kuma" + i).nowX = 552;
					get("kuma" + i).nowY = 594;
				}
			}

			//蝶々
			for(int i=0;i<=5;i++){
				set("chou" + i);
				// Butterflies 0 to 2 get frame argument 100 and the rest get 80. Every butterfly
				// starts at a random x of 300..799 and y of 740..799.
				if(i<=2){
					get("chou" + i).addImage(R.drawable.chou1,100);
					get("chou" + i).addImage(R.drawable.chou2,100);
				}else{
					get("chou" + i).addImage(R.drawable.chou1,80);
					get("chou" + i).addImage(R.drawable.chou2,80);
				}
				get("chou" + i).nowX = Rand.nextInt(500)+300;
				get("chou" + i).nowY = Rand.nextInt(60)+740;
			}

	        //今日の壁紙なら背景画像のみ
			if(m2day_flag == false){
				//蚊取り線香
				set("kttk");
				// The coil gets ten frames alternating kttk1 and kttk2. Its image flag starts off,
				// so it rests on frame 0 until a tap starts it.
				for(int i=0;i<=4;i++){
					get("kttk").addImage(R.drawable.kttk1,100);
					get("kttk").addImage(R.drawable.kttk2,100);
				}
				get("kttk").imageStartFlag = false;
				get("kttk").nowImage = 0;
				get("kttk").nowX = 814;
				get("kttk").nowY = 299;

				//ハチ
				for(int i=0;i<=1;i++){
					set("hachi" + i);	//数だけハチを作成
					get("hachi" + i).addImage(R.drawable.hachi);
					//開始座標
					get("hachi" + i).nowY = Rand.nextInt(100)+700;
				}

				//木の葉
				set("ha0");
				get("ha0").addImage(R.drawable.ha1);
				set("ha1");
				get("ha1").addImage(R.drawable.ha2);
				set("ha2");
				get("ha2").addImage(R.drawable.ha1);
				set("ha3");
				get("ha3").addImage(R.drawable.ha2);
				// Leaves wait above the view at y -50, with a random swing centre from 100 to 923.
				for(int i=0;i<=3;i++){
					haDX[i] =Rand.nextInt(824)+100;
					get("ha" + i).nowX = haDX[i];
					get("ha" + i).nowY = -50;
					get("ha" + i).nowDegrees = 0;
				}
			}

			//上の木
	          set("ha_top");
	          get("ha_top").addImage(R.drawable.ha_top);
	          get("ha_top").easeMove(10,0.5f,1);

		}

		/**
		 * Each restart flushes queued analytics events and, unless only the background is shown,
		 * re-rolls the bear or deer layout.
		 */
		@Override
		public void reStartAction(int w, int h) {

	        //Analyticsのキューがあれば送信
	        analytics.checkEvent();

			if(m2day_flag == false){
				kuma_shika();
			}
		}

		/**
		 * Runs once per frame. The creature helpers below only change sprite fields, and the new
		 * positions show on the next draw.
		 */
		@Override
		public void roopAction(long nowTime, long oneTime, float XOffset, float YOffset) {

	        //今日の壁紙
			if(m2day_flag == false){
				//蚊取り線香
				if(get("kttk").imageStartFlag == false){
					get("kttk").nowImage = 0;
				}

				//熊出没フラグ
				if(!kuma){
					//シカ、うさぎ
					if(get("shika_c1_2").imageStartFlag == false){
						get("shika_c1_1").visible = true;
						get("shika_c1_2").visible = false;
						get("shika_c1_2").stopImage();
					}
					// When a tapped deer's or rabbit's frame run has ended, the resting sprite is
					// swapped back in. This undoes the swap made in touchAction.
					if(get("shika_c2_2").imageStartFlag == false){
						get("shika_c2_1").visible = true;
						get("shika_c2_2").visible = false;
						get("shika_c2_2").stopImage();
					}
					if(get("rabbit2").imageStartFlag == false){
						get("rabbit1").visible = true;
						get("rabbit2").visible = false;
						get("rabbit2").stopImage();
					}
				}

				//リス関数
			    risu_mv();
				//鳥関数
			    if(Rand.nextInt(29) == 0){tori_mv(0);}
			    // tori_mv then adds its own 1 in 30 chance. For example, an idle bird 0 launches
			    // with a chance of 1/29 × 1/30 = 1/870 per frame.
			    if(Rand.nextInt(47) == 0){tori_mv(1);}
			    if(Rand.nextInt(31) == 0){tori_mv(2);}
				//木の葉
			    for(int i=0;i<=3;i++){
			        // The leaf's direction flag goes in and comes back out. 0 means it is waiting
			        // above the view.
			        haX[i] = ha_mv(i,"ha" + i,haDX[i],3,haX[i]);
			    }
				//ハチ
			    bug_mv(0,"hachi",5,-30,1030,650,800,hachiD);
			    // Both bees share a speed of 5 and the box x -30..1030, y 650..800. hachiD holds
			    // their headings.
			    bug_mv(1,"hachi",5,-30,1030,650,800,hachiD);
			}else{
				// Re-hides the animal sprites on every frame while only the background is shown.
				dlt2day();
			}

			//蝶々
			for(int i=0;i<=5;i++){
				// The returned flag is true while the butterfly is resting and false while it is
				// flying.
				chouF[i] = chou_mv(i,chouF[i]);
			}
		}

		@Override
		public void touchAction(int touchType, int x, int y) {

			// Only the finger-down event reacts. All six butterflies are tested, so overlapping
			// butterflies all respond.
			if(touchType == MotionEvent.ACTION_DOWN){
				//蝶々
				chou_tch(0,x,y);
				chou_tch(1,x,y);
				chou_tch(2,x,y);
				chou_tch(3,x,y);
				chou_tch(4,x,y);
				chou_tch(5,x,y);

	            //今日の壁紙
				if(m2day_flag == false){
			          //蚊取り線香
					  if(get("kttk").imageStartFlag == false){
					      // A tap only starts the coil when its frames are not already running.
					      if(isTouch("kttk",x,y)){
					            get("kttk").startImage(false);
						  }
					  }

				      // Tapping a resting deer or rabbit hides it and plays its second sprite.
				      // roopAction swaps them back once the run ends.
				      if(!kuma){
					          if(isTouch("shika_c1_1",x, y)){
					              get("shika_c1_1").visible = false;
					              get("shika_c1_2").visible = true;
					              get("shika_c1_2").startImage();
					          }
					          if(isTouch("shika_c2_1",x, y)){
					              get("shika_c2_1").visible = false;
					              get("shika_c2_2").visible = true;
					              get("shika_c2_2").startImage();
					          }
					          if(isTouch("rabbit1",x, y)){
					              get("rabbit1").visible = false;
					              get("rabbit2").visible = true;
					              get("rabbit2").startImage();
					          }
				      }
				}
			}

		}

		//--------------------------------------------------------------------------------

		//リスの移動
		public void risu_mv(){
			// When no squirrel is active, one is chosen and placed. Its run starts with only a 1
			// in 700 chance. If the run does not start, the next frame finds animStartFlag false
			// and resets risu_n to 0, so each failed attempt takes two frames.
			if(risu_n == 0){
				risu_n = Rand.nextInt(2)+1;
				get("risu" + risu_n).nowX = risuX[risu_n -1];
				get("risu" + risu_n).nowY = risuY[risu_n -1];
				get("risu" + risu_n).nowScaleX = risuSX[risu_n -1];
				get("risu" + risu_n).nowScaleY = risuSY[risu_n -1];
				if(Rand.nextInt(700) == 0){
					get("risu" + risu_n).startImage(true);
					get("risu" + risu_n).startAnim(false);
				}
			}else{
				//前面の太い木を表示
				if(get("risu" + risu_n).nowY >= 346 && get("risu" + risu_n).nowY <= 499){
					get("bg_tree_fore").visible = true;
					get("bg_tree").visible = false;
				}else{
					get("bg_tree_fore").visible = false;
					get("bg_tree").visible = true;
				}

				// The swap above shows the front copy of the tree image while the squirrel's y is
				// between 346 and 499. This makes the squirrel pass behind the trunk. The squirrel
				// goes idle once its four-step run has finished.
				if(get("risu" + risu_n).animStartFlag == false){
					get("risu" + risu_n).stopImage();
					risu_n = 0;
				}
			}
		}

		//木の葉の移動変数
		private int ha_mv(int n,String obj,float defaultX,float speed,int flag){
			//移動中
			if(flag != 0){
				get(obj).nowY+=1;
				// The leaf falls 1 px per frame. Its x is the swing centre plus (300 + 50n) × flag
				// × sin(y in degrees). For example, leaf 1 with flag -1 at y 90 sits 350 px left
				// of its centre. It turns 2 degrees per frame in the direction of flag.
				double dgr = get(obj).nowY * Math.PI / 180;
				float x = defaultX + (float)((300 + n*50) * flag * Math.sin(dgr));
				get(obj).nowX = x;
				get(obj).nowDegrees = get(obj).nowDegrees + (flag * 2);
				//画面外に出たら上に戻す
				if(get(obj).nowY >= 1030){
					// When the leaf passes y 1030 it goes back to the top with a new centre and
					// waits again.
					haDX[n] = Rand.nextInt(824)+100;
					get(obj).nowX = haDX[n];
					get(obj).nowY = -50;
					get(obj).nowDegrees = 0;
					flag = 0;
				}
			}else{
				// Each idle leaf starts with a 1 in 2000 chance per frame, and picks left or right
				// at random.
				if(Rand.nextInt(2000) == n){
					//左右判定
					if(Rand.nextInt(2) == 0){
						flag = 1;
					}else{
						flag = -1;
					}
				}
			}
			return flag;
		}

		//蝶々移動変数
		private boolean chou_mv(int n,boolean stpFlag){
			// A flying butterfly flaps continuously and moves on both axes. Each frame it has a 1
			// in 467 chance to try landing.
			if(stpFlag == false){
				if(get("chou" + n).imageStartFlag==false){
					get("chou" + n).startImage(true);
				}
				chouFX[n] = chou_mvX("chou" + n,2,chouFX[n]);
				chouFY[n] = chou_mvY("chou" + n,n*6+750,1,chouFY[n]);
				if(Rand.nextInt(467) == n){
		            // A landing happens at y 740 or lower on screen, or at x above 824, or at x
		            // below 733 when there is no bear. With the bear, it must also be below x 580.
		            // For example, at x 650 and y 700 it lands without the bear but keeps flying
		            // with it.
		            if(get("chou" + n).nowY >= 740
		            		|| get("chou" + n).nowX > DispW - 200
		            		|| ((!kuma || get("chou" + n).nowX < DispW - 444)
		            		&& get("chou" + n).nowX < 733)){
		            	stpFlag = true;
						get("chou" + n).stopImage();
						get("chou" + n).nowImage = 0;
		            }else{
		            	stpFlag = false;
		            }
				}
			}else{
	            // A resting butterfly whose wings are still has a 1 in 75 chance to flap in place.
	            // It records its take-off y and starts rising.
	            if(get("chou" + n).imageStartFlag == false){
	                if(Rand.nextInt(75) == n){
	                	get("chou" + n).startImage(true);
	                	chouNY[n] = get("chou" + n).nowY;
	                	chouHY[n] = true;
	                	chouH[n] = false;
	                }
	            }else{
	            	//下降開始
	                if(Rand.nextInt(50) == n){
	                    // A hovering butterfly has a 1 in 50 chance to start descending. This only
	                    // applies while it is still airborne.
	                    if(chouH[n]){chouHY[n] = false;}
	    			}
	                //着地判定
	                chouH[n] = chou_hv(n,chouNY[n],1,chouHY[n]);
	            }
	            //再び飛び始める
	            if(Rand.nextInt(150) == n){
	            	// Flight resumes with a 1 in 150 chance, but only once chou_hv has reported a
	            	// landing or the hover has just been reset.
	            	if(chouH[n] == false){
	                    stpFlag = false;
	                }
	            }
			}
			return stpFlag;
		}

		//蝶々x軸変数
		private int chou_mvX(String obj,float speed,int flag){
			// Outside cMinX..cMaxX the direction is forced back inward. Inside, it reverses with a
			// 1 in 100 chance. nowScaleX mirrors the sprite to face its motion.
			if(get(obj).nowX > cMaxX){
				flag = -1;
			}else if(get(obj).nowX < cMinX){
				flag = 1;
			}else{
				if(Rand.nextInt(100) == 0){flag = flag * -1;}
			}
			get(obj).nowScaleX = flag;
			get(obj).nowX = get(obj).nowX + (speed * flag);
			return flag;
		}

		//蝶々縦軸変数
		private int chou_mvY(String obj,float defaultY,float speed,int flag){
			// The step is 0..2 px going down and twice that going up. For butterflies 0 to 2, the
			// base speed drops to 0.3 and integer halving turns the step into 0, 0 or 1, used in
			// both directions.
			int yspeed = Rand.nextInt(3);
			int yspeedUp = yspeed *2;
			//最初の3匹の動き
			if(obj.equals("chou0") == true || obj.equals("chou1") == true || obj.equals("chou2") == true){
				speed = 0.3f;
				yspeed = yspeed / 2;
				yspeedUp = yspeed;
			}

			double dgr = get(obj).nowX * Math.PI / 180;
			// The target y wobbles around defaultY (n × 6 + 750) by 10..19 × sin(x in degrees).
			// For example, butterfly 3 centres on y 768.
			float y = defaultY + (float)((Rand.nextInt(10)+10) * Math.sin(dgr));
			if(flag == -1){
				if(get(obj).nowY < y - (Rand.nextInt(31)+10)){
					flag = 1;
				}else{
					get(obj).nowY = get(obj).nowY + ((yspeedUp + speed) * flag);
				}
			}else if(flag == 1){
				if(get(obj).nowY > y + (Rand.nextInt(31)+10)){
					flag = -1;
				}else{
					get(obj).nowY = get(obj).nowY + ((yspeed + speed) * flag);
				}
			}
			return flag;
		}

		//蝶々羽変数
		private boolean chou_hv(int n,float nowY,float speed,boolean hFlag){
			// While rising, the butterfly climbs until it is 20 px above its take-off y, then
			// holds there. While descending, it sinks until it passes that y, then stops its wings
			// and returns false.
			boolean hDeg = true;
			if(hFlag == true){
			    if(get("chou" + n).nowY > nowY - 20){
			    	get("chou" + n).nowY = get("chou" + n).nowY - speed;
			    }
			}else{
				if(get("chou" + n).nowY > nowY){
					get("chou" + n).stopImage();
					get("chou" + n).nowImage = 0;
					hDeg = false;
				}else{
					get("chou" + n).nowY = get("chou" + n).nowY + speed;
				}
			}
			return hDeg;
		}

		//蝶々タッチ関数
		//n:蝶々の番号、x/y:タッチ座標
		public void chou_tch(int n,int x,int y){
		    // Tapping a flying butterfly reverses its horizontal direction. Tapping a resting one
		    // marks it as flying, so the next chou_mv moves it.
		    if(isTouch("chou" + n,x, y)){
		        if(!chouF[n]){
		        	chouFX[n]=chouFX[n] * -1;
					}else{
				chouF[n] = false;
			}
		}
	}

		//ハチ変数
		//obj:名前、spd:移動速度、rX〜bY:行動範囲、dgr:向き
		public void bug_mv(int n,String obj,int spd,float rX,float lX,float tY,float bY,double[] dgr){
			// With a 1 in 5 chance per frame the bee picks a random heading. If it is outside the
			// box, a fixed heading points it back inside. The edges are checked left, right, top,
			// bottom, so only one edge is corrected per pick. For example, a bee at x -35 gets
			// heading 0 and gains 5 px per frame.
			if(Rand.nextInt(5) == 0){
				//向きを決定
				dgr[n] = Math.random() * 2 * Math.PI;
				//範囲外の向き変更
				if(get(obj + n).nowX <= rX){  //左→右
					dgr[n] = 0;
				}else if(get(obj + n).nowX >= lX){  //右→左
					dgr[n] = Math.PI;
				}else if(get(obj + n).nowY <= tY){  //上→下
					dgr[n] = Math.PI /2;
				}else if(get(obj + n).nowY >= bY){  //下→上
					dgr[n] = Math.PI*1.5;
				}
			}

		    //移動
			float beforeX = get(obj + n).nowX;
			get(obj + n).nowX = (float)(get(obj + n).nowX + spd * Math.cos(dgr[n]));
			get(obj + n).nowY = (float)(get(obj + n).nowY + spd * Math.sin(dgr[n]));
			//移動（X軸）に応じて反転
			if(beforeX >= get(obj + n).nowX){
				get(obj + n).nowScaleX = -1.0f;
			}else{
				get(obj + n).nowScaleX = 1.0f;
			}
		}

		//鳥移動変数
		public void tori_mv(int n){
			//アニメーションが終わってたら一時停止
			if(get("tori" + n).animStartFlag == false){
			        get("tori" + n).stopImage();	//翼停止
			        get("tori" + n).visible = false;
			        get("tori" + n).stopAnim();    //アニメーション停止
			        get("tori" + n).removeAnim();	//アニメーション削除

				//出現タイミング
				if(Rand.nextInt(30) == 0){
		            // One launch in five flies right to left. Birds 0, 1 and 2 are scaled 0.8, 0.9
		            // and 1.0.
		            int tori_lr = 1;
		            if(Rand.nextInt(5) == 1){
		            	tori_lr = tori_lr *-1;
		            }
					//向きと大きさ
					get("tori" + n).nowScaleX = (0.8f + n * 0.1f) * tori_lr;
					get("tori" + n).nowScaleY = (0.8f + n * 0.1f);
					get("tori" + n).visible = true;
					get("tori" + n).startImage(true);
					// The start and goal lie one sprite width beyond the edges, so the bird enters
					// and leaves fully off-screen.
					int goalX = 0;
					if(tori_lr == 1){
						//左からくる鳥（画像幅の分だけ画面外から）
						get("tori" + n).nowX = 0 - get("tori" + n).getWidth();
						goalX = DispW;
					}else{
						//右からくる鳥
						get("tori" + n).nowX = DispW;
						goalX = 0 - get("tori" + n).getWidth();
					}
					//高さはランダムで500px以内
					get("tori" + n).nowY = Rand.nextInt(500);
					// A bird starting in the lower half of the 0..499 range heads for y 0..249,
					// level. A bird starting in the upper half heads for y 250..499, tilted 20
					// degrees.
					int goalY = 0;
					if(get("tori" + n).nowY >= 250){
						//下半分からは上へ
						goalY = Rand.nextInt(250);
						get("tori" + n).nowDegrees = 0;
					}else{
						//上半分からは下へ
						goalY = Rand.nextInt(250)+250;
						get("tori" + n).nowDegrees = 20;
					}
					//たまに速く飛ぶ
	                if(Rand.nextInt(3) == n){
	        		    get("tori" + n).addAnim(Rand.nextInt(1000) + 1200);
	                }else{
	                	//通常の飛行速度
	        		    get("tori" + n).addAnim(Rand.nextInt(1400) + 1600);
	                }
					get("tori" + n).getAnim(0).toMove(goalX,goalY);
					get("tori" + n).startAnim(false);
				}
			}
		}

		//熊・シカ配置変数
		public void kuma_shika(){
	       	//シカ
			get("shika_c1_2").stopImage();
			get("shika_c2_2").stopImage();
			// The bear appears with a 1 in 3 chance. Its two overlays cross-fade in 1500-length
			// steps over the base sprite, and every deer except left deer 1 is hidden, along with
			// the rabbit.
			if(Rand.nextInt(3) == 1){
				kuma = true;
				get("kuma1").nowAlpha = 255;
				get("kuma2").nowAlpha = 0;
				get("kuma1").visible = true;
				get("kuma2").visible = true;
				get("kuma3").visible = true;
				get("kuma1").startAnim(true);
				get("kuma2").startAnim(true);

				//しかさん左
				get("shika_l1").visible = true;
				get("shika_l2").visible = false;
				//しかさん中央前
				get("shika_c1_1").visible = false;
				get("shika_c1_2").visible = false;
				//しかさん中央後
				get("shika_c2_1").visible = false;
				get("shika_c2_2").visible = false;
				//しかさん右
				get("shika_r").visible = false;

				//うさぎ
				get("rabbit1").visible = false;
				get("rabbit2").visible = false;
			}else{
				// Without the bear, left deer 1 or 2 is chosen at random, and the other deer and
				// the rabbit are shown resting.
				kuma = false;
				get("kuma1").visible = false;
				get("kuma2").visible = false;
				get("kuma3").visible = false;
				get("kuma1").stopAnim();
				get("kuma2").stopAnim();

	        //しかさん
				if(Rand.nextInt(2) == 1){
					get("shika_l1").visible = true;
					get("shika_l2").visible = false;
				}else{
					get("shika_l1").visible = false;
					get("shika_l2").visible = true;
				}
				//しかさん中央前
				get("shika_c1_1").visible = true;
				get("shika_c1_2").visible = false;
				//しかさん中央後
				get("shika_c2_1").visible = true;
				get("shika_c2_2").visible = false;
				//しかさん右
				get("shika_r").visible = true;

				//うさぎ
				get("rabbit1").visible = true;
				get("rabbit2").visible = false;
			}
		}

        //今日の壁紙
        private void dlt2day(){
			//しかさん左
			get("shika_l1").visible = false;
			get("shika_l2").visible = false;

			//しかさん右
			get("shika_r").visible = false;

			//しかさん中央前
			get("shika_c1_1").visible = false;
			get("shika_c1_2").visible = false;
			//しかさん中央後
			get("shika_c2_1").visible = false;
			get("shika_c2_2").visible = false;

	        //熊
			get("kuma1").visible = false;
			get("kuma2").visible = false;
			get("kuma3").visible = false;

			//蚊取り線香
			get("kttk").visible = false;

			//ハチ
			get("hachi0").visible = false;
			get("hachi1").visible = false;

			//うさぎ
			get("rabbit1").visible = false;
			get("rabbit2").visible = false;

            //葉っぱ
	    	get("ha0").visible = false;
	    	get("ha1").visible = false;
	    	get("ha2").visible = false;
	    	get("ha3").visible = false;

	        //鳥
			get("tori0").visible = false;
			get("tori1").visible = false;
			get("tori2").visible = false;

			//リス
			get("risu1").visible = false;
			get("risu2").visible = false;
	    }

	    //--------------------------------------------------------------------------------

		//タスクバー広告用
		@Override
		public void trialFunc() {

	        //未課金なら試用版の処理
	        billingOn = new BillingPreferencesEdit(getApplicationContext()).readProductIdStatus("subscriptions001");
	        // Read under the key "subscriptions001". Everything below runs only when that status
	        // is false.
	        if(!billingOn){
	          	int icon = R.drawable.icon;
		        String appname = getResources().getString(R.string.app_name);
	       		String version = getResources().getString(R.string.trial_title);
	       		String ver_description = getResources().getString(R.string.trial_message);
	      		String ver_url =getResources().getString(R.string.trial_url);

	      		setTaskBarMessage(icon,appname,version,ver_description,ver_url);

	        	// Outside preview, an already-alerted engine clears isAlert with a 1 in 10 chance.
	        	// The service is started only when isAlert is false, so it runs once on the first
	        	// call and then about every tenth call.
	        	if(!isPreview() && isAlert){
	        		//10回に1回
	        		if(Rand.nextInt(10)==0){
	                  	isAlert = false;
	    	        }
	            }

	    	    if(!isAlert){
	    	    	isAlert = true;

		            Intent intent = new Intent(getApplicationContext(),MyHTTPCheckIntentService.class);
		            getApplicationContext().startService(intent);
	    	    }

	    	    // From here on, roopAction runs dlt2day every frame and reStartAction skips
	    	    // kuma_shika.
	    	    m2day_flag = true;
		        dlt2day();
	        }
		}

		@Override
		public String prefName(){
			return SHARED_PREFS_NAME;
		}

		//--------------------------------------------------------------------------------

	    public class JsObj {
            /**
             * Registered on the page as JsObject. Each method only broadcasts an action prefixed
             * with the package name, and BillingOpen also passes its itemkey as an extra.
             */
            @JavascriptInterface
            public void ActivityClose() {
     			Intent intent = new Intent(getPackageName() + ".BANNER_CLOSE");
    			sendBroadcast(intent);
    		    }

            @JavascriptInterface
            public void SettingOpen() {
     			Intent intent = new Intent(getPackageName() + ".SETTING_OPEN");
    			sendBroadcast(intent);
    	    }

            @JavascriptInterface
            public void BillingOpen(String itemkey) {
     			Intent intent = new Intent(getPackageName() + ".BILLING_OPEN");
     	    	intent.putExtra("itemkey", itemkey);
    			sendBroadcast(intent);
    	    }
	    }

        /**
         * ReceiverSC calls this only after it has assigned WV.wv. The method turns on JavaScript,
         * exposes JsObj and turns off caching before the load.
         */
        public void FreeVerBannerWV(){
    		WV.wv.getSettings().setJavaScriptEnabled(true);
    		WV.wv.addJavascriptInterface(new JsObj(), "JsObject");
    		WV.wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    		WV.wv.setWebViewClient(new WebViewClient(){
    		// Set on a load error so that onPageFinished, which still fires, does not open the
    		// banner activity.
    		private boolean wvFlag = false;

    		@Override
    		public void onPageFinished(WebView view, String url){
    			if(!wvFlag){
    				Intent intent=new Intent(Intent.ACTION_VIEW);
    			 	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			 	intent.setClassName(getApplicationContext(), getPackageName() + ".FreeVerBanner");
    			 	try{
    			 		// The activity is started with a new task flag because the context is a
    			 		// service. If the activity is missing, the exception is swallowed.
    			 		startActivity(intent);
    			 	}catch (ActivityNotFoundException e){
    			 	}
    			}
    		}

    		@Override
    		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    			// Dropping the WebView makes ReceiverSC build a fresh one on the next status
    			// broadcast.
    			WV.wv = null;
    			wvFlag = true;
    		} 
    	});

        	// The device language is added as a query parameter.
        	String lang = getResources().getConfiguration().locale.getLanguage();
        	String addr = "https://banner.example/index.php?packagename=" + getPackageName() + "&lang=" + lang;

    		WV.wv.loadUrl(addr);
    	}

		//--------------------------------------------------------------------------------

		@Override
		public void onDestroy() {
			// Undoes the analytics start and the receiver registration from startAction.
			super.onDestroy();

			//Analyticsオフ
			analytics.stopAnalytics();

	        //receiver解除
	        unregisterReceiver(ReceiverSC);
		}

		//--------------------------------------------------------------------------------

		//ステータスコード受信後にバナーを表示
		public BroadcastReceiver ReceiverSC = new BroadcastReceiver(){
			// Builds a WebView only when none exists, so repeated status broadcasts do not restart
			// a load that is already running.
			@Override
			public void onReceive(Context context, Intent intent) {
				//WebViewが未作成ならバナーを読み込む
		    	if(WV.wv == null){
		        	WV.wv = new WebView(getApplicationContext());
		        	FreeVerBannerWV();	//Bannerの表示
		    	}
			}
		};
	}

}
