package com.lorbebex.activitymonitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lorbebex.CardioTrainer.pedometer.AdaptiveThresholdPedometer.PeakInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IrregularStepFilterTest {

	private final IrregularStepFilter filter = new IrregularStepFilter();
	private final List<Object> events = new ArrayList<>();

	private int peakAt(long time) {
		return filter.filterAndDetectSteps(new PeakInfo(time, 1.4));
	}

	@Test
	public void regularPeaksAreHeldThenCountedAndAPauseEndsTheWalk() {
		filter.setDetectionModeListener(events::add);
		filter.setUnconfirmedStepListener(events::add);

		assertEquals(0, peakAt(1000));
		assertEquals(0, peakAt(1500));
		assertEquals(0, peakAt(2000));
		assertEquals(3, filter.getUnconfirmedSteps());
		assertEquals(4, peakAt(2500));
		assertEquals(IrregularStepFilter.Mode.COUNTING, filter.getMode());
		assertEquals(1, peakAt(3000));
		assertEquals(List.of(1, IrregularStepFilter.Mode.DETECTING, 2, 3, IrregularStepFilter.Mode.COUNTING, 0), events);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(IrregularStepFilter.STOP_TIMEOUT_MS));
		assertEquals(IrregularStepFilter.Mode.WAITING, filter.getMode());
		assertEquals(0, peakAt(3500));
		assertEquals(IrregularStepFilter.Mode.DETECTING, filter.getMode());
	}

	@Test
	public void anIrregularGapDropsTheHeldStepsOrEndsCounting() {
		peakAt(1000);
		peakAt(1500);
		peakAt(2000);
		// a gap twice and more the last one
		assertEquals(0, peakAt(3100));
		assertEquals(1, filter.getUnconfirmedSteps());

		peakAt(3600);
		peakAt(4100);
		peakAt(4600);
		assertEquals(IrregularStepFilter.Mode.COUNTING, filter.getMode());
		// a gap longer than any step
		assertEquals(0, peakAt(4600 + IrregularStepFilter.MAX_STEP_GAP_MS + 1));
		assertEquals(IrregularStepFilter.Mode.DETECTING, filter.getMode());
		assertEquals(1, filter.getUnconfirmedSteps());
	}
}
