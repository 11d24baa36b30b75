/*
 * Runs a physics simulation over the children of its layout container, shown as a layout element.
 * onLoadContent builds the world and must run first, because every later method uses it.
 * onStartContent runs the simulation on its own thread, can feed accelerometer readings in as
 * gravity, and can add a debug overlay. Starting and stopping the accelerometer is announced to
 * PhysicsStateListener listeners through DispatchListenersManager. The actions "reset",
 * "toggleBodyEnable" and "toggleBodyEnableMaze" reset the world or turn bodies on and off, the
 * toggles going through ActionRunner and coming back in onActionResult.
 */
package com.ralvavan.dp.reader.layoutelements.physicslight;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.ralvavan.dp.reader.engine.PhysicsStateListener;
import com.ralvavan.dp.reader.layoutelements.ActionResultListener;
import com.ralvavan.dp.reader.layoutelements.ActionRunner;
import com.ralvavan.dp.reader.layoutelements.EventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEPhysicsLightDescription;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsDebugView;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;

import java.util.List;
import java.util.Map;

public class LEPhysicsLight extends LayoutElement<LEPhysicsLightDescription>
		implements SensorEventListener,
		ActionResultListener<Map<String, String>> {

	/**
	 * A new thread is created on each onStartContent call, and onPauseContent interrupts it.
	 */
	private Thread physicsThread;

	private PhysicsLightSimulation world;

	private SensorManager sensorManager;

	/**
	 * One PointF is reused: each sensor event overwrites it and passes it to the world.
	 */
	private PointF gravity;

	private Sensor accelerometer;

	private PhysicsEventWellListener wellListener;

	/**
	 * Exists only when debug is activated, and setFactorScale touches it under that same flag.
	 */
	private PhysicsDebugView debugView;

	public LEPhysicsLight(Context context) {
		super(context);
	}

	@Override
	public void onLoadContent() {

		// The state moves to Loaded only in simulationTask, once world.start returns without the
		// thread being interrupted.
		setLoadContentState(Status.LoadState.Loading);

		// ajouter l'ensemble des bodies à la simulation
		world = new PhysicsLightSimulation(layoutElementDescription,
				layoutContainer.getChildrenCollection(), this);

		wellListener = new PhysicsEventWellListener(this, world);

		// The world begins with bouncing off and running on, and simulationTask flips both once
		// start returns.
		world.setBouncing(false);
		world.setRunning(true);
	}

	@Override
	public void onDisplayContent() {

		// The colour is converted from RGBA ordering first, because Color.parseColor reads
		// eight-digit hex as alpha followed by red, green and blue.
		if (layoutElementDescription.getBGroundColor() != null)
			this.setBackgroundColor(Color.parseColor(Constants
					.RGBAtoARGB(layoutElementDescription.getBGroundColor())));
	}

	@Override
	public void onShow() {

		// onShow pauses the simulation, then resets the world and unregisters the sensor, while
		// onHide starts it again.
		onPauseContent();
		onUnloadContent();
	}

	@Override
	public void onHide() {
		onStartContent();
	}

	@Override
	public void onStartContent() {

		// Lancer la simulation dans un thread à part
		physicsThread = new Thread(simulationTask);
		// The thread starts before gravity is allocated, but gravity exists before the sensor
		// listener is registered, so onSensorChanged always has an object to write into.
		physicsThread.start();

		// Vecteur gravité de l'objet
		gravity = new PointF();

		// Si l'accéléromètre doit être utilisé
		if (layoutElementDescription.getAccelerometer()) {
			// Instanciation de l'accéléromètre
			sensorManager = (SensorManager) getContext().getSystemService(
					Context.SENSOR_SERVICE);
			accelerometer = sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

			// getDefaultSensor returns null on devices without an accelerometer, and then no
			// listener is registered and no start is announced.
			if (accelerometer != null) {
				sensorManager.registerListener(this, accelerometer,
						SensorManager.SENSOR_DELAY_NORMAL);

				DispatchListenersManager.getInstance().perform(
						new DispatchEvent(PhysicsStateListener.class) {
							@Override
							public void dispatch(Object listener) {
								notifyPhysicsStarted((PhysicsStateListener) listener);
							}

							public void notifyPhysicsStarted(
									PhysicsStateListener listener) {
								listener.onPhysicsStarted();
							}
						});
			}
		}

		// Debug mode paints the element red and adds a view of the world's bodies to the parent.
		// setWillNotDraw(false) lets this view's own drawing run.
		if (layoutElementDescription.isDebugActivate()) {
			setBackgroundColor(Color.RED);

			debugView = new PhysicsDebugView(getContext(), world.getBodies(),
					getBounds());

			setWillNotDraw(false);

			getLayoutContainerParent().addView(debugView);
		}
	}

	@Override
	public void onPauseContent() {
		// Interrompre le thread de simulation si il existe
		if (physicsThread != null && physicsThread.isAlive()) {
			// interrupt only sets the flag, which simulationTask checks after world.start returns
			// so that it does not mark the content as loaded.
			physicsThread.interrupt();
		}

		world.setRunning(true);
	}

	@Override
	public void onUnloadContent() {
		world.reset();
		world.setBouncing(false);

		// Arrêt du déclenchement l'accéléromètre
		if (layoutElementDescription.getAccelerometer()
				&& accelerometer != null) {
			// Guarded by the same conditions as registration, so unregistering and the stopped
			// announcement happen only when an accelerometer was found.
			sensorManager.unregisterListener(this);

			DispatchListenersManager.getInstance().perform(
					new DispatchEvent(PhysicsStateListener.class) {
						@Override
						public void dispatch(Object listener) {
							notifyPhysicsStopped((PhysicsStateListener) listener);
						}

						public void notifyPhysicsStopped(
								PhysicsStateListener listener) {
							listener.onPhysicsStopped();
						}
					});
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Detaching interrupts the thread before the world is disposed and stopped.
		onPauseContent();

		world.dispose();
		world.stop();
	}

	@Override
	public void onReleaseContent() {

		world.dispose();
		world.stop();
	}

	/** Tasks */

	/* Runnable du thread de simulation */
	private Runnable simulationTask = new Runnable() {
		@Override
		public void run() {
			world.start();

			// world.start runs on this thread, and the Loaded state and the switch to bouncing
			// follow only if no interrupt came in meanwhile.
			if (!physicsThread.isInterrupted()) {
				world.setBouncing(true);
				world.setRunning(false);

				setLoadContentState(Status.LoadState.Loaded);
			}
		}
	};

	/** Listeners */

	/* Déclenchement de l'accéléromètre */
	@Override
	public void onSensorChanged(SensorEvent event) {
		WindowManager windowManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Configuration configuration = getResources().getConfiguration();
		int rotation = windowManager.getDefaultDisplay().getRotation();

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Picks the axis mapping from the screen rotation and the reported orientation.
			// Rotation 0 or 180 in landscape, or 90 or 270 in portrait, negates x and y directly.
			// Otherwise x is taken from values[1] and y from the negated values[0]. The int casts
			// truncate, so 3.6 becomes 3, giving gravity.x = -3.
			if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
					|| ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && configuration.orientation == Configuration.ORIENTATION_PORTRAIT)) {
				gravity.x = -(int) event.values[0];
				gravity.y = -(int) event.values[1];
			} else {
				gravity.x = (int) event.values[1];
				gravity.y = -(int) event.values[0];
			}

			world.setGravityVector(gravity);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void setFactorScale(double factorScale) {
		super.setFactorScale(factorScale);

		// The simulation's time scale follows the parent's scale rather than the factor passed in.
		world.setTimeScale(getParentScale());

		if (layoutElementDescription.isDebugActivate())
			debugView.setScale((float) getParentScale());
	}

	@Override
	public EventWellListener<?> getEventWellListener() {
		return wellListener;
	}

	public void handleAction(final AveGenAction action) {
		// Action names are matched exactly, and any other name is ignored. The two toggle actions
		// run an ActionRunner posted through the inherited handler, and its result comes back to
		// onActionResult.
		if (action.getActionName().equals("reset")) {
			world.reset();
		} else if (action.getActionName().equals("toggleBodyEnable")) {

			Runnable run = new Runnable() {
				public void run() {
					// Launch action
					ActionRunner innerActionRunner = new ActionRunner(action);
					innerActionRunner.setResultListener(LEPhysicsLight.this);
					// Execute action
					innerActionRunner.execute();
				}
			};
			handler.post(run);

		} else if (action.getActionName().equals("toggleBodyEnableMaze")) {
			Runnable run = new Runnable() {
				public void run() {
					// Launch action
					ActionRunner innerActionRunner = new ActionRunner(action);
					innerActionRunner.setResultListener(LEPhysicsLight.this);
					// Execute action
					innerActionRunner.execute();
				}
			};
			handler.post(run);
		}
	}

	@Override
	public void onAction(View view,
			AveGenAction action) {
		handleAction(action);
	}

	@Override
	public void onActionResult(
			AveGenAction action,
			List<Map<String, String>> adaptone) {
		// Only the first map in the result is read. A missing "bodyName" leaves the name null, and
		// a missing "enable" leaves it false.
		if (action.getActionName().equals("toggleBodyEnable")) {

			// Toggle body enable
			if (adaptone != null && adaptone.size() > 0) {
				Map<String, String> adapt = adaptone.get(0);
				if (adapt != null && adapt.size() > 0) {
					String bodyName = null;
					boolean enable = false;

					// Récupérer le nom du body
					if (adapt.get("bodyName") != null)
						bodyName = adapt.get("bodyName");

					// Récupérer l'information d'activation du body
					if (adapt.get("enable") != null)
						enable = Constants.parseBoolean(adapt.get("enable"));

					world.setBodyActive(bodyName, enable);
				}
			}

		} else if (action.getActionName().equals("toggleBodyEnableMaze")) {

			// Toggle body enable
			if (adaptone != null && adaptone.size() > 0) {
				Map<String, String> adapt = adaptone.get(0);
				if (adapt != null && adapt.size() > 0) {
					boolean enable = false;

					// Récupérer l'information d'activation du body
					if (adapt.get("enable") != null)
						enable = Constants.parseBoolean(adapt.get("enable"));

					// The maze variant always targets the body named "cursor" and ignores any
					// "bodyName" in the result.
					world.setBodyActive("cursor", enable);
				}
			}
		}
	}
}
