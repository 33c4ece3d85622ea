import javax.microedition.midlet.MIDlet;

public class RootOut extends MIDlet {

    public void startApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
    }
}
