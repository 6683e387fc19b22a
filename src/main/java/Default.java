import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Default extends MIDlet {

	/**
	 * Runs at launch and after every resume, replacing the screen with a new GameCanvas.
	 */
	public void startApp() {
		Display.getDisplay(this).setCurrent(new GameCanvas(this));
	}

	public void destroyApp(boolean unconditional) {
		// Đoạn mã này được thực thi khi ứng dụng bị phá huỷ
	}

	public void pauseApp() {
		// Đoạn mã này được thực thi khi ứng dụng bị tạm dừng
	}
}
