package jp.co.vellato.android.mmke;

import jp.co.vellato.android.extension.Util;

/**
 * スレッド間でDogStatusをやりとりするためのキュー
 * 
 * @sample DogStatusQueue.getInstance().putStatus(DOG_STATUS);
 * 
 */
public class DogStatusQueue {
    /**
     * Capacity of the ring buffer; putStatus blocks once five statuses are waiting to be taken.
     */
    private static final int MAX_STATUS = 5;
    private static DogStatusQueue queue = new DogStatusQueue();

    public static DogStatusQueue getInstance() {
        return queue;
    }

    private DogStatusQueue() {

    }

    private final DogStatus statusQueue[] = new DogStatus[MAX_STATUS];
    private int head = 0;
    private int tail = 0;
    private int count = 0;

    public synchronized void putStatus(DogStatus status) {
        Util.log("[" + Thread.currentThread().getName() + "] -> " + this.getClass().getSimpleName()
                + " putStatus()");
        // Waits in a loop so a woken producer re-checks for space; an interrupt ends the wait
        // with the status not queued and the thread's interrupt flag restored.
        while (count >= statusQueue.length) {
            try {
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return;
            }
        }
        statusQueue[tail] = status;
        // Wraps to the start of the array, e.g. tail 4 becomes 0 with five slots.
        tail = (tail + 1) % statusQueue.length;
        count++;

        Util.log(this.getClass().getSimpleName() + " putStatus() ");
        Util.log(this.getClass().getSimpleName() + " putStatus() status " + status);
        Util.log(this.getClass().getSimpleName() + " putStatus() count " + count);
    }

    public synchronized DogStatus takeStatus() {
        DogStatus status;
        Util.log("[" + Thread.currentThread().getName() + "] -> " + this.getClass().getSimpleName()
                + " takeStatus()");
        // An empty queue returns null at once instead of blocking, so callers must handle null.
        if (count <= 0) {
            return null;
        } else {
            status = statusQueue[head];
            head = (head + 1) % statusQueue.length;
            count--;
            // Wakes producers blocked in putStatus now that one slot is free.
            notifyAll();

            Util.log(this.getClass().getSimpleName() + " takeStatus() ");
            Util.log(this.getClass().getSimpleName() + " takeStatus() status " + status);
            Util.log(this.getClass().getSimpleName() + " takeStatus() count " + count);
            return status;
        }
    }
}
