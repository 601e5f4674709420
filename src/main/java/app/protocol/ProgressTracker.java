package app.protocol;

import java.util.Observable;
import java.util.Observer;

public class ProgressTracker extends Observable {
	long total;
	long progress;
	long lastNotified;
	int threshold;

	// notifies at the start, at the end, or once progress grew by more than threshold percent
	private void notifyIfChanged() {
		// Integer division truncates: with total 200 and threshold 5, a step of 11 gives 5 and
		// does not notify, while 12 gives 6 and does; total 0 throws ArithmeticException unless
		// progress is 0 or equals total.
		if(0 == progress || total == progress || (progress - lastNotified) * 100 / total > threshold) {
			lastNotified = progress;
			setChanged();
			notifyObservers();
		}
	}

	@Override
	public void addObserver(Observer observer) {
		super.addObserver(observer);
		// A new observer is told at once only when the start, end or threshold rule already holds.
		notifyIfChanged();
	}

	public int getPercent() {
		if(0 == total) {
			return 0;
		}
		// The division is already integral, so floor changes nothing; 150 of 400 gives 37.
		return (int) Math.floor(progress * 100 / total);
	}
}
