package com.evtatro.docxreader.docx.system;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

import java.io.FileInputStream;
import java.io.InputStream;

import callback.PageRenderCallback;
import render.RenderEngine;

/**
 * Stand-in for the office engine (a renderer, not rebuilt here). openFile reads the document's
 * text with Apache POI (.doc with HWPF, anything else as .docx with XWPF) off the main thread,
 * then shows it as pages of text in a RenderEngine, asks the listener to attach that view and
 * reports the current page. Errors go to the error handler: a toast.
 */
public class DocumentController {

    private final DocumentListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RenderEngine renderEngine;
    private boolean disposed;

    public DocumentController(DocumentListener listener) {
        this.listener = listener;
    }

    /**
     * The stand-in draws its pages as text views and page bitmaps of its own, so it keeps no
     * render callback.
     */
    public void setRenderCallback(PageRenderCallback renderCallback) {
    }

    public void openFile(final String path) {
        listener.showProgress(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new FileInputStream(path)) {
                    final String text = path.toLowerCase().endsWith(".doc")
                            ? new WordExtractor(in).getText()
                            : new XWPFWordExtractor(new XWPFDocument(in)).getText();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            show(text);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.showProgress(false);
                            handleException(e);
                            listener.onDocumentError();
                        }
                    });
                }
            }
        }).start();
    }

    private void show(String text) {
        listener.showProgress(false);
        if (disposed) {
            return;
        }
        renderEngine = new RenderEngine(listener, text);
        listener.attachDocumentView();
        listener.setLoaded(true);
        listener.onDocumentReady();
        renderEngine.reportPage();
    }

    public RenderEngine getView() {
        return renderEngine;
    }

    public Object getController() {
        return renderEngine;
    }

    public RenderEngine getFinder() {
        return renderEngine;
    }

    public DocumentController getEnvironment() {
        return this;
    }

    public DocumentController getErrorHandler() {
        return this;
    }

    public void handleException(Exception e) {
        Toast.makeText(listener.getHostActivity(), String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
    }

    public void dispose() {
        disposed = true;
        renderEngine = null;
    }
}
