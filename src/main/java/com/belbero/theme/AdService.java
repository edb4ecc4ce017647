/*
 * A bound service that queues requests from its binder and works through them on one worker thread
 * started in onCreate. AdBinder.getView adds a Task carrying a handler and a name to the queue.
 * run takes tasks one at a time and posts a runnable to the service's own handler. onDestroy
 * interrupts the worker, which ends the loop. echo builds a TextView with fixed text on the
 * service's context.
 */
package com.belbero.theme;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.TextView;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AdService extends Service implements Runnable{
    public static final String TAG = "TestService";
    /**
     * Returned from every onBind call, so all clients share one binder and therefore one queue.
     */
    private final Binder binder = new AdBinder();
    /** Unbounded: tasks that arrive before the worker takes the first wait their turn. */
    private final BlockingQueue<Task> taskQueue = new LinkedBlockingQueue<Task>();
    /**
     * Created while the service object is built, which Android does on the main thread, so
     * runnables posted here run on the main thread.
     */
    private final Handler myHandler = new Handler();
    private Thread worker;

    public AdService() {
        Log.d(TAG, "TestService - in constructor: " + this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "TestService - in onBind: " + this);
        // Prints each string of the "message" array extra to standard output, so a binding intent
        // must carry that extra.
        String[] message = intent.getStringArrayExtra("message");
        for(String string: message) {
            System.out.println(string);
        }
        return this.binder;
    }

    public class AdBinder extends Binder {
        public static final String TAG = "LocalBinder";
        public TextView echo() {
            Log.d(TAG, "Hello world");
            // The view is built with the service as its context rather than an activity.
            TextView textView = new TextView(AdService.this);
            textView.setText("Hello Sam");
            return textView;
        }

        public void getView (Handler handler, String name) {
            // add never blocks on this unbounded queue; the worker thread picks the task up later.
            taskQueue.add(new Task(handler, name));
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The worker starts next and blocks in take until the first task arrives.
        Log.d(TAG, "TestService - in onCreate: " + this);
        (worker = new Thread(this)).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // ends the worker's take, so the thread does not outlive the service
        worker.interrupt();
        Log.d(TAG, "TestService - in onDestroy: " + this);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.d(TAG, "TestService - in onRebind: " + this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "TestService - in onUnbind: " + this);
        return super.onUnbind(intent);
    }

    @Override
    public void run() {
        // Loops until take is interrupted: the catch leaves task null, and the null check then
        // returns and ends the thread.
        while (true) {
            Task task = null;
            try {
                task = taskQueue.take();
            } catch (InterruptedException ie) {
                Log.e(TAG, "TestService - InterruptedException in take task", ie);
            }
            if (task == null) {
                return;
            } else {
                // The posted runnable is empty, and the task's handler and id are not used.
                myHandler.post(new Runnable() {
                    public void run() {
                    }
                });
            }
        }
    }

    /**
     * Holder pairing a caller's handler with a name string, created by getView and consumed by
     * run.
     */
    class Task {
        private Handler handler;
        private String taskId;

        public Task(Handler handler, String taskId) {
            this.handler = handler;
            this.taskId = taskId;
        }

        public Handler getHandler() {
            return handler;
        }

        public void setHandler(Handler handler) {
            this.handler = handler;
        }

        public String getTaskId() {
            return taskId;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }
    }
}
