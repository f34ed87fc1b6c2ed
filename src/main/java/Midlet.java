/*
 * MIDlet entry point: the first startApp creates the Main canvas, shows it and starts GameTask.
 * GameTask loops forever, calling c.r() and repaint() whenever more than FPS_TIME has passed since
 * the last frame, then sleeping 60 ms. destroyApp interrupts that thread, so its sleep ends the
 * loop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {
	Display display;
	Main c;
	/**
	 * Set in the constructor; Map reaches the canvas through it.
	 */
	static Midlet instance;
	
	GameTask gameTask = new GameTask(this);
	
	long START_TIME 		= 0;
	long BEFORE_TIME 		= 0;
	long FPS 				= 12;
	/**
	 * 1000/12 = 83 ms in integer arithmetic.
	 */
	long FPS_TIME			= 1000/FPS;
	long SLEEP_TIME			= 0;
	private static long timeStamp = System.currentTimeMillis();
	private static final long FPS_LOCK=16;//16帧锁帧			 
	private static final long TIME_PER_FRAME  = 1000 / FPS_LOCK;
	
	public Midlet() {
		instance = this;
	}
	
	@Override
	public void startApp() {
		// Prevents a second canvas and a second start of the same thread when startApp runs again
		// after a pause.
		if (c == null) {
			c = new Main();
			display = Display.getDisplay(this);
			display.setCurrent(c);
			gameTask.start();
		}
	}

	@Override
	public void destroyApp(boolean unconditional) {
		gameTask.interrupt();//结束循环线程
		this.notifyDestroyed();
	}

	@Override
	public void pauseApp() {
		
	}
	
	static class GameTask extends Thread implements C2S_Const {
		final private Midlet midlet;

		GameTask(Midlet midlet) {
			this.midlet = midlet;
		}

		public void run() 
		{
			
	         while(true)
	         {
	        	 midlet.START_TIME = System.currentTimeMillis();
	        	 // With the 60 ms sleep, this fires about every other pass, roughly every 120 ms;
	        	 // the first pass fires at once because BEFORE_TIME starts at 0.
	        	 if(midlet.START_TIME> midlet.BEFORE_TIME+midlet.FPS_TIME)
	        	 {
	        		 midlet.BEFORE_TIME = midlet.START_TIME;
	        		 midlet.c.r();//在这里更新运行的实体
	        		 midlet.c.repaint();
				}
	        	 try {
					Thread.sleep(60);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;//destroyApp 结束循环
				}
			}
			
		}
		public void sleep()
		{
			try{Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
		}
	}
	

}
