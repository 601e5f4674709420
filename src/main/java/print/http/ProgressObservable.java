/*
 * Observable that tracks progress as current out of total. It notifies observers at zero progress,
 * at completion, or after progress has advanced more than percentThreshold percent since the last
 * notification.
 */
package print.http;

import java.util.Observable;
import java.util.Observer;

public class ProgressObservable extends Observable
{
    private long total;
    private long current;
    private long lastNotified;
    private int percentThreshold;

    private void notifyIfChanged(){
        if( 0 == current || current == total || (current - lastNotified) * 100 / total > percentThreshold){
            lastNotified = current;
            setChanged();
            notifyObservers();
        }
    }

    @Override
    public void addObserver(Observer observable){
        super.addObserver(observable);
        notifyIfChanged();
    }

    public int getPercent(){
        if( 0 == total){
            return 0;
        }
        // Integer division already truncates before the floor. For example, current 2 and total 3
        // give 200 / 3 = 66.
        return (int)Math.floor(current * 100 / total);
    }
}
