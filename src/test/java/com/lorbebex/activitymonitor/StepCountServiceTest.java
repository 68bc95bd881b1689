package com.lorbebex.activitymonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.lorbebex.activitymonitor.settings.ActivityMonitorSettings;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StepCountServiceTest {

	private Application app;
	private StepCountService service;
	private ActivityMonitorController controller;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		service = Robolectric.setupService(StepCountService.class);
		controller = ActivityMonitorController.getInstance(app);
	}

	@After
	public void tearDown() throws Exception {
		CoreTestSupport.resetSingletons();
	}

	@Test
	public void aConnectedScreenSeesEveryConfirmedStep() {
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, StepCountService.class), service.onBind(new Intent(app, StepCountService.class)));
		List<Integer> totals = new ArrayList<>();
		StepCountServiceConnector connector = new StepCountServiceConnector(app, (day, oldCount, newCount) -> totals.add(newCount));
		connector.connect();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.getIsUserWatchingScreen());

		long time = CoreTestSupport.feed(controller, System.currentTimeMillis(), 3, true);
		assertEquals(List.of(4, 5, 6), totals);
		assertEquals(IrregularStepFilter.Mode.COUNTING, controller.getDetectionMode());

		connector.disconnect();
		CoreTestSupport.feed(controller, time, 1, true);
		assertEquals(3, totals.size());
	}

	@Test
	public void anotherAppGetsTheCountsThroughAidl() throws Exception {
		Intent remoteIntent = new Intent(app, StepCountService.class).putExtra(StepCountService.IS_REMOTE_CONNECTION_EXTRA, true);
		IStepCountService remote = IStepCountService.Stub.asInterface(service.onBind(remoteIntent));
		List<String> calls = new ArrayList<>();
		IStepCountCallback callback = new IStepCountCallback.Stub() {
			@Override
			public void onNewStep(int oldStepCount, int newStepCount) {
				calls.add(oldStepCount + "->" + newStepCount);
			}
		};

		remote.addStepCountListener(callback);
		controller.manuallyAddSteps(10);
		remote.removeStepCountListener(callback);
		controller.manuallyAddSteps(5);

		assertEquals(List.of("0->10"), calls);

		// the system hands a later bind with an equal intent, extras aside, the first one's binder
		ComponentName component = new ComponentName(app, StepCountService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(remoteIntent, component, remote.asBinder());
		shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(new Intent(app, StepCountService.class)));
		new StepCountServiceConnector(app, (day, oldCount, newCount) -> {}).connect();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.getIsUserWatchingScreen());
	}

	@Test
	public void theSettingSwitchesCountingOffAndOn() {
		assertTrue(controller.isListening());
		ActivityMonitorSettings settings = new ActivityMonitorSettings(app);

		settings.setIsActivityMonitorActive(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(controller.isListening());
		controller.maybeStartMonitoring();
		assertFalse(controller.isListening());

		settings.setIsActivityMonitorActive(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.isListening());
	}
}
