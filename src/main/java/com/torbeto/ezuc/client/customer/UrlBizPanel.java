/*
 * Shows a web page inside the Swing UI by hosting a JavaFX WebView in a panel. The constructor
 * only records the URL and queues the scene setup on the FX thread, where the page is loaded and
 * load failures are reported as an error toast and a log entry. onClose queues its own teardown on
 * the same thread: it blanks the page, replaces the default cookie handler and drops the view
 * references.
 */
package com.torbeto.ezuc.client.customer;

import com.torbeto.ezuc.client.cc.Application;
import com.torbeto.ezuc.client.chat.MessageArea;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.ToastUtil;
import com.torbeto.ezuc.client.util.simulate.Log;

import java.net.CookieHandler;
import java.net.CookieManager;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

public class UrlBizPanel extends JFXPanel implements BizPanel {
	
	private Application mApp;
	private String mUrl;

    private BorderPane borderPane;
    private WebView webView;
    private WebEngine webEngine;

	/**
	 * Static counter shared by all panels; each panel copies its value at construction, so the
	 * first panel gets index 0.
	 */
	private static int instanceCount = 0;
	private int instanceIndex = -1;
			
    public UrlBizPanel(Application app, String url) {
    	mApp = app;
    	mUrl = url;
    	instanceIndex = instanceCount;
    	instanceCount++;
    	
        // JavaFX nodes have to be created on the FX application thread. onClose queues its
        // unloading on the same thread, so it always runs after this.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                initJavaFXComponent();
            }
        });
    }
    
    protected void initJavaFXComponent() {
        webView = new WebView();

        borderPane = new BorderPane();
        borderPane.setCenter(webView);

        StackPane s = new StackPane();
        s.getChildren().add(borderPane);

        Scene scene = new Scene(s);
        setScene(scene);

        webEngine = webView.getEngine();
        
        // Only FAILED and CANCELLED are acted on; SUCCEEDED and intermediate states such as
        // RUNNING are ignored. The failure toast shows the exception message, or NA when the
        // engine gives none.
        webEngine.getLoadWorker().stateProperty().addListener((obs, oldState, newState) -> {
        	if (newState != Worker.State.SUCCEEDED) {
        		if(newState == Worker.State.FAILED) {
        			String currentUrl = webEngine.getLocation();
        			Throwable exception = webEngine.getLoadWorker().getException();
					ToastUtil.showErrorLong(String.format(I18NUtil.getString("home_biz_phone_url_failed"), exception != null ? exception.getMessage() : "NA"));
					Log.e(UrlBizPanel.class.getSimpleName(), "Page load failed! url:" + currentUrl + ", reason:" + (exception != null ? exception.getMessage() : "NA"));
        		}
				else if(newState == Worker.State.CANCELLED) {
					Log.e(UrlBizPanel.class.getSimpleName(), "Page load cancelled!");
				}
        	}
        });

        webEngine.load(mUrl);
    }

	@Override
	public void onClose() {
		try {
            // Runs on the FX thread after the queued initialisation, so the fields are set and
            // visible by then.
            Platform.runLater(new Runnable() {
                public void run() {
                    final WebEngine engine = webEngine;
                    if (engine != null) {
                        engine.load("about:blank");
                        // Replaces the JVM-wide default cookie handler with a fresh, empty one,
                        // which drops the cookies held by the previous handler for every web view,
                        // not just this one.
                        CookieHandler.setDefault(new CookieManager());
                    }

                    borderPane = null;
                    webView = null;
                    webEngine = null;
                }
            });
		}
		catch(Throwable t) {
			// Platform.runLater throws IllegalStateException when the FX toolkit is not running,
			// and such failures are only logged here at info level.
			Log.i(MessageArea.class.getSimpleName(), t.getMessage(), t);
		}
	}

}
