/*
 * Simulates layout elements as JBox2D rigid bodies and moves the on-screen elements to follow
 * them. start builds the world: four static walls around the world element, then one body per
 * described body. Each body is placed at its element's centre, with pixels scaled by 0.02 into
 * metres and screen y negated. setRunning(false) schedules stepSimulation on a Timer thread, and
 * each tick copies body positions and angles into the PhysicsBody records. It then posts
 * updateTask to a handler, which turns these back into pixels, moves and rotates elements and
 * fires listener actions for fulfilled collisions. The Timer thread and the handler thread share
 * the world, so changes to it are made inside synchronized(world).
 */
package com.ralvavan.dp.reader.layoutelements.physicslight;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEPhysicsLightDescription;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsCollisionAction;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsShape;
import com.ralvavan.utils.SafeHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PhysicsLightSimulation {

    /**
     * Reference to the parent class that will handle action events
     */
    private LEPhysicsLight listener;
    /**
     * Null until start runs; while it is null, stepSimulation returns at once and
     * setRunning(false) schedules nothing. It is also the lock for all world access across
     * threads.
     */
    private World world;
    private PointF gravityVector;
    private boolean running = true;
    /**
     * True from construction until start; stop touches the world only while this is false, and
     * only start clears it, so world exists then.
     */
    private boolean stopped;
    private HashMap<String, LayoutElement<?>> elements;
    private LEPhysicsLightDescription description;
    private Timer timer;
    private Animation bounceAnimation;
    private Animation bounceBackAnimation;
    /**
     * Multiplies positions when updateTask maps bodies back to pixels; reset sets it back to 1.0.
     */
    private Double timeScale;
    private boolean dragForceEnabled;
    private PhysicsCollisionHandler collisionHandler;
    /**
     * Set by the touch listener of a draggable element, read by the drag methods, and cleared by
     * clearDraggedBody and reset.
     */
    private PhysicsBody draggedBody;
    /**
     * Receives updateTask, the pivot setup and the first bounce animation, so view changes run on
     * the thread this handler belongs to.
     */
    private final Handler handler = SafeHandler.getInstance().createHandler();
    /**
     * Timer period in milliseconds, used by setRunning.
     */
    private long updateInterval;
    /**
     * Enables the ping-pong bounce of draggable elements in drag-and-drop mode; it is checked
     * again each time a bounce animation ends.
     */
    private boolean bouncing = false;
    /**
     * Set by onDragMove in drag-and-drop mode; while true, no bounce is started or continued.
     * Cleared by stop and reset.
     */
    private boolean dragging = false;

    /**
     * Only prepares state; start must build the world before setRunning(false) can schedule
     * stepping.
     */
    public PhysicsLightSimulation(LEPhysicsLightDescription description, HashMap<String, LayoutElement<?>> elements,
            LEPhysicsLight physicsStyleLayoutElement) {

        listener = physicsStyleLayoutElement;

        this.elements = elements;
        this.description = description;

        createBounceAnimations();

        gravityVector = new PointF();
        stopped = true;

        timer = new Timer();
        timeScale = 1.0;
        dragForceEnabled = false;
        collisionHandler = new PhysicsCollisionHandler(this.description.getCollisionList());

        // Each period pairs with the time step in stepSimulation: 6 ms ticks advance the world by
        // 0.0076923077 s (1/130), and 33 ms ticks in drag-and-drop mode advance it by 1/30 s.
        if (!this.description.isDragNDrop()) {
            updateInterval = 6;
        } else {
            updateInterval = 33;
        }
    }

    /**
     * Builds the two animations only when the start bounce size differs from 1; otherwise both
     * stay null and startBounceAnimation does nothing.
     */
    private void createBounceAnimations() {

        if (description.getStartBounceSize() != 1f) {

            // Scales from the bounce size back to full size around the element's centre;
            // bounceBackAnimation below runs the reverse, and the two alternate.
            bounceAnimation = new ScaleAnimation(description.getStartBounceSize(), 1f, description.getStartBounceSize(), 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            bounceBackAnimation = new ScaleAnimation(1f, description.getStartBounceSize(), 1f, description.getStartBounceSize(), ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        }
    }

    public void setGravityVector(PointF gravityVector) {
        // Read by stepSimulation only when the accelerometer is enabled, and used as world gravity
        // without scaling or negation.
        this.gravityVector = gravityVector;
    }

    public void setTimeScale(double timeScale) {
        this.timeScale = timeScale;
    }

    /**
     * The flag decides what drags do: onDragMove sets a velocity only while it is false, while
     * onDragRelease and haltDraggedBody stop the body only while it is true.
     */
    public void setDragForceEnabled(boolean dragForceEnabled) {
        this.dragForceEnabled = dragForceEnabled;

        if (dragForceEnabled) {
            collisionHandler.setDragForceEnabled(true);
        } else {
            collisionHandler.setDragForceEnabled(false);
        }
    }

    /**
     * Must run before setRunning(false); each call creates a fresh World and appends another wall
     * PhysicsBody to the description's body list.
     */
    public void start() {

        stopped = false;

        // World creation
        Vec2 gravity = new Vec2(0, -description.getGravity());

        // Gravity is negated because world y points up while screen y points down; a gravity of 10
        // gives (0, -10), pulling bodies down the screen.
        world = new World(gravity);
        // The world is locked while bodies are added: the handler thread may reset, stop or step it.
        synchronized (world) {
            world.setWarmStarting(true);
            // Sleep is off, so a body at rest still reacts when stepSimulation changes gravity
            // from the accelerometer.
            world.setAllowSleep(false);

            // The collision handler receives contacts only when the description has a collision
            // list.
            if (description.getCollisionList() != null) {
                world.setContactListener(collisionHandler);
            }

            // The walls are made first, and the wall PhysicsBody they append is also walked by the
            // loop below; there it is skipped like any body whose image id finds no element.
            createWorldBounds();

            for (final PhysicsBody body : description.getBodyList()) {

                // An interrupt stops construction early, and bodies not yet reached get no
                // simulation body.
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }

                BodyDef bodyDef = new BodyDef();
                final LayoutElement<?> element = elements.get(body.getIdImg());

                // Bodies without an element keep a null simulation body, which setBodyActive and
                // reset check for.
                if (element == null) {
                    continue;
                }

                // The tag carries the body name so the touch listener can find the body again from
                // the touched view.
                if (body.isDraggable()) {
                    element.setTag(body.getBodyName());
                    element.setBlockGesture(true);
                    element.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // The last body whose name matches the tag becomes draggedBody;
                            // returning false leaves the touch unconsumed for the element's own
                            // handling.
                            for (PhysicsBody body : getBodies()) {
                                if (body.getBodyName() == v.getTag()) {
                                    draggedBody = body;
                                }
                            }
                            return false;
                        }
                    });

                }

                // Place the body at the centre of the element
                body.setPos(new PointF((float) (element.getBounds().origin.x + element.getBounds().size.width / 2), (float) -(element.getBounds().origin.y + element.getBounds().size.height / 2)));
                // posOrigin keeps the start position in pixels for reset, and posCurrent keeps it
                // for disabled bodies and compound offsets. For example, an element at (100, 200)
                // sized 50x40 gives pos (125, -220).
                body.setPosOrigin(body.getPos());
                body.setPosCurrent(body.getPos());
                body.setSize(new Point((int) element.getBounds().size.width, (int) element.getBounds().size.height));

                // A disabled body keeps its real position in posCurrent and is created near the
                // world origin instead: pos becomes a random point with equal x and y between 1
                // and 3 pixels.
                if (!body.isEnable()) {

                    float vecX, vecY;
                    vecX = vecY = (float) Math.random() * 2 + 1;

                    body.setPosCurrent(body.getPos());
                    body.setPos(new PointF(vecX, vecY));
                }

                // 0.02 metres per pixel, so (125, -220) becomes (2.5, -4.4).
                bodyDef.position.set(body.getPos().x * 0.02f, body.getPos().y * 0.02f);

                // Degrees to radians; 90 becomes about 1.5708.
                float finalAngle = (float) (Math.PI * (body.getAngle()) / 180.0f);
                bodyDef.angle = finalAngle;

                if (body.isStatic()) {
                    bodyDef.type = BodyType.STATIC;
                    bodyDef.userData = body;
                } else {
                    bodyDef.type = BodyType.DYNAMIC;
                    bodyDef.userData = body;
                }

                Body simBody = world.createBody(bodyDef);
                simBody.setFixedRotation(body.isFixedRot());

                // Rotating bodies get their pivot at the element's centre, set through the handler
                // rather than on the thread running start.
                if (!body.isFixedRot() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    handler.post(new Runnable() {

                        @SuppressLint("NewApi")
                        @Override
                        public void run() {
                            element.setPivotX((float) (element.getBounds().size.width / 2));
                            element.setPivotY((float) (element.getBounds().size.height / 2));
                        }
                    });
                }

                // The two modes swap which damping is fixed. Outside maze mode, linear damping
                // comes from the body and angular damping is 0.1; in maze mode, linear damping is
                // 0.2 and the body's linear damping value goes to angular damping.
                if (!description.isMaze()) {
                    simBody.setLinearDamping(body.getLinearDamping());
                    simBody.setAngularDamping(0.1f);

                } else {
                    simBody.setLinearDamping(0.2f);
                    simBody.setAngularDamping(body.getLinearDamping());
                }

                if (body.isDraggable()) {
                    // Bullet bodies get continuous collision, so a fast dragged body does not pass
                    // through thin walls.
                    simBody.setBullet(true);
                }

                body.setBody(simBody);

                for (PhysicsShape shape : body.getShapeList()) {

                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }

                    if (shape.getType() != null) {

                        switch (shape.getType()) {

                            case CIRCLE:
                                // A null result means the compound frame element is missing, and
                                // that shape is skipped. The fixture is built a second time for
                                // the real call, writing the same size and offset into the shape
                                // again.
                                if (createCircleFixture(shape, element, body) != null) {
                                    simBody.createFixture(createCircleFixture(shape, element, body));
                                }
                                break;
                            case SQUARE:
                                if (createSquareFixture(shape, element, body) != null) {
                                    simBody.createFixture(createSquareFixture(shape, element, body));
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sizes the circle from the smaller side of the element, or of the frame element for a
     * compound shape, and writes size and offset back into the shape. Returns null if a compound
     * frame element is missing.
     */
    public FixtureDef createCircleFixture(PhysicsShape shape, LayoutElement<?> element, PhysicsBody body) {

        if (!shape.getIsCompound()) {

            if (element.getBounds().size.width <= element.getBounds().size.height) {
                shape.setSizeCircle((float) element.getBounds().size.width);
            } else if (element.getBounds().size.height <= element.getBounds().size.width) {
                shape.setSizeCircle((float) element.getBounds().size.height);
            }

            shape.setOffset(new PointF(0, 0));

        } else {
            final LayoutElement<?> frameElement = elements.get(shape.getIdFrame());

            if (frameElement == null) {
                return null;
            }

            // The offset is the frame centre relative to the body centre, with y flipped;
            // posCurrent.y is already negated, so it is added. Example: body centre (125, 220)
            // stored as (125, -220) and a frame at (130, 210) sized 20x20, with centre (140, 220),
            // give offset (15, 0).
            if (frameElement.getBounds().size.width <= frameElement.getBounds().size.height) {
                shape.setSizeCircle((float) frameElement.getBounds().size.width);

                shape.setOffset(new PointF((float) (frameElement.getBounds().origin.x + frameElement.getBounds().size.width / 2 - body.getPosCurrent().x),
                        (float) -(frameElement.getBounds().origin.y + frameElement.getBounds().size.height / 2 + body.getPosCurrent().y)));
            } else if (frameElement.getBounds().size.height <= frameElement.getBounds().size.width) {
                shape.setSizeCircle((float) frameElement.getBounds().size.height);

                shape.setOffset(new PointF((float) (frameElement.getBounds().origin.x + frameElement.getBounds().size.width / 2 - body.getPosCurrent().x),
                        (float) -(frameElement.getBounds().origin.y + frameElement.getBounds().size.height / 2 + body.getPosCurrent().y)));
            }
        }

        CircleShape circleShape = new CircleShape();
        // Radius in metres is half the diameter times 0.02, so a 60x80 element gives diameter 60
        // and radius 0.6; the centre offset is scaled the same way.
        circleShape.m_radius = shape.getSizeCircle() / 2 * 0.02f;
        circleShape.m_p.set(shape.getOffset().x * 0.02f, shape.getOffset().y * 0.02f);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = circleShape;
        fixtureDef.density = shape.getDensity();
        fixtureDef.friction = shape.getFriction();
        fixtureDef.restitution = shape.getElasticity();
        fixtureDef.isSensor = shape.getIsSensor();

        // Outside maze mode the body's collision type is the category and its filter list is the
        // mask; in maze mode the fixture keeps JBox2D's default filter.
        if (!description.isMaze()) {
            fixtureDef.filter.maskBits = body.getFilterList();
            fixtureDef.filter.categoryBits = body.getCollisionType();
        }

        return fixtureDef;
    }

    /**
     * Sizes like createCircleFixture but uses a box of the element's or frame's full size; returns
     * null when element is null or a compound frame element is missing.
     */
    public FixtureDef createSquareFixture(PhysicsShape shape, LayoutElement<?> element, PhysicsBody body) {

        FixtureDef fixtureDef = null;

        if (element != null) {

            if (!shape.getIsCompound()) {
                shape.setSizeSquare(element.getBounds().size);
                shape.setOffset(new PointF(0, 0));
            } else {
                final LayoutElement<?> frameElement = elements.get(shape.getIdFrame());

                if (frameElement == null) {
                    return null;
                }

                shape.setSizeSquare(frameElement.getBounds().size);

                shape.setOffset(new PointF((float) (frameElement.getBounds().origin.x + frameElement.getBounds().size.width / 2 - body.getPosCurrent().x),
                        (float) -(frameElement.getBounds().origin.y + frameElement.getBounds().size.height / 2 + body.getPosCurrent().y)));
            }

            PolygonShape polygonShape = new PolygonShape();
            Vec2 offset = new Vec2(shape.getOffset().x * 0.02f, shape.getOffset().y * 0.02f);

            // setAsBox takes half extents, so a 100x40 px shape gives 1.0 by 0.4 m around the
            // offset, unrotated.
            polygonShape.setAsBox(
                    (float) (shape.getSizeSquare().width * 0.02f) / 2, // Width
                    (float) (shape.getSizeSquare().height * 0.02f) / 2, // Height
                    offset, 0);

            fixtureDef = new FixtureDef();
            fixtureDef.shape = polygonShape;
            fixtureDef.density = shape.getDensity();
            fixtureDef.friction = shape.getFriction();
            fixtureDef.restitution = shape.getElasticity();
            fixtureDef.isSensor = shape.getIsSensor();

            if (!description.isMaze()) {
                fixtureDef.filter.categoryBits = body.getCollisionType();
                fixtureDef.filter.maskBits = body.getFilterList();
            }

        }
        return fixtureDef;
    }

    /**
     * Builds four static walls around the world element, with one PhysicsBody named "world", whose
     * idBody is the world id, set as user data. The world element must be registered in elements,
     * because its bounds are read without a null check.
     */
    public void createWorldBounds() {

        final LayoutElement<?> element = elements.get(description.getIdWorld());

        PhysicsBody wallPhysicsBody = new PhysicsBody();
        wallPhysicsBody.setBodyName("world");
        wallPhysicsBody.setEnable(true);
        wallPhysicsBody.setWasEnable(true);
        wallPhysicsBody.setStatic(true);
        wallPhysicsBody.setIdBody(description.getIdWorld());

        BodyDef bodyDef1 = new BodyDef();
        bodyDef1.type = BodyType.STATIC;
        // Bottom wall, centred horizontally on the element's lower edge; for an element at (0, 0)
        // sized 400x600 it sits at (4, -12) m.
        bodyDef1.position.set((float) (element.getBounds().origin.x * 0.02f + element.getBounds().size.width / 2 * 0.02f), (float) ((-element.getBounds().size.height) * 0.02f
                - (element.getBounds().origin.y * 0.02f)));

        Body simBody1 = world.createBody(bodyDef1);
        wallPhysicsBody.setBody(simBody1);

        FixtureDef fixture1 = new FixtureDef();
        bodyDef1.userData = wallPhysicsBody;

        PolygonShape polygonShape1 = new PolygonShape();
        fixture1.shape = polygonShape1;
        // All bits set, so the walls collide with any body whose category and mask each have at
        // least one bit set.
        fixture1.filter.categoryBits = -1;
        fixture1.filter.maskBits = -1;
        // Half extents: the wall spans twice the element width and is 0.04 m, or 2 px, thick; a
        // 400 px width gives a half width of 8 m.
        polygonShape1.setAsBox((float) (element.getBounds().size.width) * 0.02f, // Width
                0.02f); // Height

        simBody1.createFixture(fixture1);

        BodyDef bodyDef2 = new BodyDef();
        bodyDef2.type = BodyType.STATIC;
        bodyDef2.userData = wallPhysicsBody;

        FixtureDef fixture2 = new FixtureDef();
        bodyDef2.userData = wallPhysicsBody;

        PolygonShape polygonShape2 = new PolygonShape();
        fixture2.shape = polygonShape2;
        fixture2.filter.categoryBits = -1;
        fixture2.filter.maskBits = -1;

        // Left wall on the element's left edge, centred vertically; in the 400x600 example it sits
        // at (0, -6) with a half height of 12 m.
        bodyDef2.position.set((float) (element.getBounds().origin.x * 0.02f), (float) (-(element.getBounds().size.height) / 2 * 0.02f - (element.getBounds().origin.y * 0.02f)));
        Body simBody2 = world.createBody(bodyDef2);
        polygonShape2.setAsBox(0.02f, (float) (element.getBounds().size.height) * 0.02f);
        simBody2.createFixture(fixture2);

        BodyDef bodyDef3 = new BodyDef();
        bodyDef3.type = BodyType.STATIC;
        bodyDef3.userData = wallPhysicsBody;

        FixtureDef fixture3 = new FixtureDef();
        bodyDef2.userData = wallPhysicsBody;

        PolygonShape polygonShape3 = new PolygonShape();
        fixture3.shape = polygonShape3;
        fixture3.filter.categoryBits = -1;
        fixture3.filter.maskBits = -1;

        // Right wall on the element's right edge, at (8, -6) in the example.
        bodyDef3.position.set((float) ((element.getBounds().origin.x * 0.02f) + element.getBounds().size.width * 0.02f), (float) (-(element.getBounds().size.height) / 2 * 0.02f - (element
                .getBounds().origin.y * 0.02f)));
        Body simBody3 = world.createBody(bodyDef3);
        polygonShape3.setAsBox(0.02f, (float) (element.getBounds().size.height) * 0.02f);
        simBody3.createFixture(fixture3);

        BodyDef bodyDef4 = new BodyDef();
        bodyDef4.type = BodyType.STATIC;
        bodyDef4.userData = wallPhysicsBody;

        FixtureDef fixture4 = new FixtureDef();
        bodyDef2.userData = wallPhysicsBody;

        PolygonShape polygonShape4 = new PolygonShape();
        fixture4.shape = polygonShape4;
        fixture4.filter.categoryBits = -1;
        fixture4.filter.maskBits = -1;
        // Top wall on the element's top edge, at (4, 0) in the example.
        bodyDef4.position.set((float) (element.getBounds().origin.x * 0.02f + ((element.getBounds().size.width / 2) * 0.02f)), (float) (-(element.getBounds().origin.y * 0.02f)));
        Body simBody4 = world.createBody(bodyDef4);

        polygonShape4.setAsBox((float) (element.getBounds().size.width) * 0.02f, // Width
                0.02f); // Height
        simBody4.createFixture(fixture4);

        // Appending the wall body puts it in the lists walked by updateTask and reset; reset skips
        // it by its idBody.
        description.getBodyList().add(wallPhysicsBody);
    }

    /**
     * Passing false starts stepping and passing true cancels it. A cancelled Timer cannot be
     * reused, so a new one is made, and stepSimulation then runs on its thread every
     * updateInterval ms, starting at once. Nothing is scheduled while world is null.
     */
    public void setRunning(boolean isRunning) {
        if (isRunning) {
            timer.cancel();
            timer.purge();

        } else if (world != null) {

            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    stepSimulation();
                }
            }, 0, updateInterval);
        }
        running = isRunning;
    }

    /**
     * Runs on the Timer thread, and once from reset on the caller's thread.
     */
    private void stepSimulation() {
        if (world == null) {
            return;
        }

        float timeStep;

        if (!description.isDragNDrop()) {
            timeStep = 0.0076923077f;
        } else {
            timeStep = (1 / 30f);
        }
        // Any exception thrown during this call is swallowed, so the loop keeps running.
        // The world is locked while it steps: the handler thread moves bodies in it too.
        try {
            synchronized (world) {
                // 10 velocity and 10 position iterations per step.
                world.step(timeStep, 10, 10);
            }
        } catch (Exception e) {
        }

        Body simBody = world.getBodyList();
        PhysicsBody physicsBody = new PhysicsBody();

        // New gravity is set after the step, so it takes effect from the next tick.
        if (description.getAccelerometer()) {
            world.setGravity(new Vec2(gravityVector.x, gravityVector.y));
        }

        while (simBody != null) {
            if (simBody.getUserData() != null) {

                physicsBody = (PhysicsBody) simBody.getUserData();

                // From here on pos holds metres, not the pixels start wrote; updateTask and
                // setBodyActive multiply by 50 to get pixels back.
                physicsBody.setPos(new PointF(simBody.getPosition().x, simBody.getPosition().y));
                physicsBody.setAngle(simBody.getAngle());

                // Bounce draggable bodies while bouncing is enabled
                if (description.isDragNDrop() && physicsBody.isDraggable() && bouncing) {

                    // Called every tick, but startBounceAnimation acts only while the element has
                    // no animation.
                    startBounceAnimation(physicsBody.getIdImg());
                }
            }
            simBody = simBody.getNext();
        }

        // The copied state is applied to views on the handler thread.
        handler.post(updateTask);
    }

    /**
     * Runs on the handler thread after each step; exceptions are printed, so one bad element does
     * not stop later ticks.
     */
    private Runnable updateTask = new Runnable() {

        @Override
        public void run() {

            try {

                for (PhysicsBody tmpBody : description.getBodyList()) {

                    final LayoutElement<?> element = elements.get(tmpBody.getIdImg());

                    if (element == null || tmpBody.getPos() == null || element.getBounds() == null) {
                        continue;
                    }

                    // In drag-and-drop mode only draggable bodies follow the simulation; the other
                    // bodies instead pull their simulation body to wherever their element is.
                    if (tmpBody.isEnable() && !tmpBody.isStatic() && (!description.isDragNDrop() || tmpBody.isDraggable())) {

                        if (tmpBody.getPos() != null && element.getBounds() != null) {

                            // Multiplying pos by 50 undoes the 0.02 scale: pos (2.5, -4.4) with
                            // timeScale 1 gives centre (125, 220), so a 50x40 element gets origin
                            // (100, 200).
                            element.setBounds(new Constants.Rect(
                                    (double) (tmpBody.getPos().x * 50 * timeScale - element.getBounds().size.width / 2), -(tmpBody.getPos().y * 50f * timeScale)
                                            - element.getBounds().size.height / 2, element.getBounds().size.width, element.getBounds().size.height));
                        }
                        updateElementRotation(element, tmpBody, (float) (tmpBody.getAngle() * 180 / Math.PI));

                    } else {

                        // Here the element leads: pos and posCurrent come from its current bounds,
                        // and the simulation body is moved there with angle 0 under the world
                        // lock, since the Timer thread steps it.
                        if (description.isDragNDrop() && tmpBody.isDraggable() == false) {

                            tmpBody.setPos(new PointF((float) (element.getBounds().origin.x + element.getBounds().size.width / 2), (float) -(element.getBounds().origin.y + element.getBounds().size.height / 2)));
                            tmpBody.setPosCurrent(tmpBody.getPos());
                            tmpBody.setSize(new Point((int) element.getBounds().size.width, (int) element.getBounds().size.height));

                            // As in start, a disabled body gets a random pos, but posCurrent,
                            // which the move below uses, still holds the element centre.
                            if (!tmpBody.isEnable()) {

                                float vecX, vecY;
                                vecX = vecY = (float) Math.random() * 2 + 1;

                                tmpBody.setPosCurrent(tmpBody.getPos());
                                tmpBody.setPos(new PointF(vecX, vecY));
                            }

                            synchronized (world) {
                                tmpBody.getBody().setTransform(new Vec2(tmpBody.getPosCurrent().x * 0.02f, tmpBody.getPosCurrent().y * 0.02f), 0f);
                            }

                        } else {

                            // Disabled or static bodies are drawn at posCurrent, the position in
                            // pixels remembered before they were parked.
                            element.setBounds(new Constants.Rect(
                                    (double) (tmpBody.getPosCurrent().x * timeScale - element.getBounds().size.width / 2),
                                    (double) -(tmpBody.getPosCurrent().y * timeScale) - element.getBounds().size.height / 2, element.getBounds().size.width, element.getBounds().size.height));
                            updateElementRotation(element, tmpBody, (float) (tmpBody.getAngle() * 180 / Math.PI));
                        }
                    }
                }

                PhysicsCollisionAction cAction;

                if (description.getCollisionList() != null) {
                    for (int i = 0; i < description.getCollisionList().size(); i++) {

                        cAction = description.getCollisionList().get(i);

                        // A fulfilled contact or contactEnd action fires once and is cleared. A
                        // TouchUpInside action fires only when the collision handler reports a
                        // touch up inside; otherwise it stays fulfilled and is checked next tick.
                        // With no listener, or with another type, the action stays fulfilled.
                        if (cAction.isFulfiled()) {

                            if (listener == null) {
                                continue;
                            }

                            if (cAction.getCollisionType().equals("contact") || cAction.getCollisionType().equals("contactEnd")) {
                                listener.handleAction(description.getAction().getAveActionsList(cAction));
                                cAction.setFulfiled(false);

                            } else if (cAction.getCollisionType().equals("TouchUpInside")) {

                                if (collisionHandler.isTouchUpInside()) {

                                    listener.handleAction(description.getAction().getAveActionsList(cAction));
                                    cAction.setFulfiled(false);
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // sets object rotation
    @SuppressLint("NewApi")
    public void updateElementRotation(final LayoutElement<?> element, PhysicsBody physicsBody, float newAngle) {

        // Rotation is applied only outside drag-and-drop mode and from API 11 on. The angle is
        // negated because the world's y axis is flipped against the screen's, so a body at 30
        // degrees is drawn at -30.
        if (!description.isDragNDrop()) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                element.setPivotX((float) (element.getBounds().size.width / 2));
                element.setPivotY((float) (element.getBounds().size.height / 2));
                element.setRotation(-newAngle);
                physicsBody.setPreviousAngle(newAngle);
            }
        }

    }

    public List<PhysicsBody> getBodies() {
        return description.getBodyList();
    }

    /**
     * Stops stepping, bounce animations and pending view updates, but leaves the world and its
     * bodies in place.
     */
    public void dispose() {

        if (bounceAnimation != null) {
            bounceAnimation.cancel();
        }
        if (bounceBackAnimation != null) {
            bounceBackAnimation.cancel();
        }
        timer.purge();
        timer.cancel();
        handler.removeCallbacks(updateTask);
    }

    public void stop() {

        if (!stopped) {

            // Under the world lock, clears forces and destroys the head of the world's body list,
            // clearing its user data.
            synchronized (world) {
                Body body = world.getBodyList();
                Body tmp;

                world.clearForces();
                tmp = world.getBodyList();

                // Destroy the first body
                if (tmp != null) {
                    world.destroyBody(tmp);

                    tmp.setUserData(null);

                    body = tmp;
                }

                body.getNext();
            }
        }

        stopped = true;
        dragging = false;
    }

    /**
     * Applies the user's drag to the currently dragged body
     * 
     * @param position
     *            drag vector applied by user
     */
    public void onDragMove(PointF position) {
        // Without drag force, the drag vector is used directly as velocity with x negated;
        // draggedBody must have a simulation body.
        if (draggedBody != null) {
            if (!dragForceEnabled) {
                collisionHandler.setDragging(true);

                synchronized (world) {
                    draggedBody.getBody().setLinearVelocity(new Vec2(-1 * position.x, position.y));
                }
            }

            // In drag-and-drop mode dragging halts the bounce loop, and an element that reports it
            // is not animating has its animation cleared, so startBounceAnimation can start it
            // afresh.
            if (description.isDragNDrop()) {

                dragging = true;

                if (!elements.get(draggedBody.getIdImg()).isAnimating()) {
                    elements.get(draggedBody.getIdImg()).setAnimation(null);
                }
            }
        }
    }

    /**
     * Stops a released non-droppable body when drag force is enabled
     */
    public void onDragRelease() {
        // Dropable bodies keep their velocity on release; nothing happens unless drag force is
        // enabled.
        if (draggedBody != null && !draggedBody.isDropable()) {
            if (dragForceEnabled) {
                synchronized (world) {
                    draggedBody.getBody().setLinearVelocity(new Vec2(0, 0));
                    draggedBody.getBody().setAwake(true);
                }
            }
        }
    }

    /**
     * Immobilize a draggable object that is grabbed
     */
    public void haltDraggedBody() {
        // Zeroes velocity and wakes the body, only while drag force is enabled.
        if (draggedBody != null && dragForceEnabled) {
            synchronized (world) {
                draggedBody.getBody().setLinearVelocity(new Vec2(0, 0));
                draggedBody.getBody().setAwake(true);
            }
        }
    }

    public void clearDraggedBody() {
        draggedBody = null;
    }

    public boolean hasDraggedBody() {
        return draggedBody != null;
    }

    public PhysicsBody getDraggedBody() {
        return draggedBody;
    }

    public LEPhysicsLight getListener() {
        return listener;
    }

    /**
     * Acts on every body with the given name that has a simulation body. Activating moves it back
     * to posCurrent with angle 0 and no velocity; deactivating saves its pixel position and parks
     * it inactive, so it neither moves nor collides.
     */
    public void setBodyActive(String bodyName, boolean isActive) {

        if (isActive) {

            for (PhysicsBody body : description.getBodyList()) {

                if (body.getBodyName().equals(bodyName) && body.getBody() != null) {

                    // posCurrent (125, -220) returns the body to (2.5, -4.4) m.
                    Vec2 position = new Vec2(body.getPosCurrent().x * 0.02f, body.getPosCurrent().y * 0.02f);
                    synchronized (world) {
                        body.getBody().setTransform(position, 0);
                        body.getBody().setActive(true);
                        body.getBody().setAwake(true);
                        body.getBody().setLinearVelocity(new Vec2(0, 0));
                    }
                    body.setEnable(true);
                }
            }
        } else {

            for (PhysicsBody body : description.getBodyList()) {

                if (body.getBodyName().equals(bodyName) && body.getBody() != null) {

                    // pos is in metres after a step, so times 50 gives pixels: (2.5, -4.4) is
                    // saved as (125, -220), where updateTask then draws the disabled element.
                    body.setPosCurrent(new PointF(body.getPos().x * 50, body.getPos().y * 50));

                    // Parked at a random spot with x in [0, 3) and y in [1, 4) metres.
                    Vec2 position = new Vec2((float) (Math.random() * 3), (float) (Math.random() * 3 + 1.0f));
                    synchronized (world) {
                        body.getBody().setTransform(position, 0);
                        body.getBody().setActive(false);
                        body.getBody().setAwake(false);
                    }
                    body.setEnable(false);
                }
            }
        }
    }

    /**
     * Returns every body to posOrigin and reactivates bodies that started enabled but were
     * disabled since. It then steps once so the elements are redrawn, and drops the dragged body.
     */
    public void reset() {

        dragging = false;
        timeScale = 1.0;

        for (PhysicsBody body : description.getBodyList()) {

            // The world id comparison skips the wall body.
            if (body.getBody() != null && body.getIdBody() != description.getIdWorld()) {
                if (body.isWasEnable() && !body.isEnable()) {
                    body.setPosCurrent(body.getPosOrigin());
                    setBodyActive(body.getBodyName(), true);
                } else {

                    try {
                        synchronized (world) {
                            // Other bodies lose their velocity and move to their start position
                            // with angle 0; an ArrayIndexOutOfBoundsException from the move is
                            // logged and the loop goes on.
                            body.getBody().setLinearVelocity(new Vec2());
                            body.getBody().setTransform(new Vec2(body.getPosOrigin().x * 0.02f, body.getPosOrigin().y * 0.02f), 0);
                        }
                    } catch (ArrayIndexOutOfBoundsException arrayE) {
                        Log.w("Physics", "Bug with transform");
                        arrayE.printStackTrace();
                    }
                }
            }
        }

        // One step on this thread copies the new positions and posts updateTask.
        stepSimulation();

        draggedBody = null;
    }

    public PhysicsCollisionHandler getCollisionHandler() {
        return collisionHandler;
    }

    public void setBouncing(boolean isBouncing) {
        bouncing = isBouncing;
    }

    /**
     * Starts a 900 ms ping-pong scale loop: bounceBackAnimation shrinks the element, its end
     * starts bounceAnimation, and that end starts bounceBackAnimation again, while bouncing is on
     * and no drag is running. Nothing happens if the element already has an animation, the
     * animations were not built, or the element is not shown. The element must be in elements.
     */
    public void startBounceAnimation(String idImg) {

        final LayoutElement<?> element = elements.get(idImg);
        if (element.getAnimation() == null) {

            if (bounceBackAnimation == null || bounceAnimation == null) {
                return;
            }

            if (!element.isShown()) {
                return;
            }

            bounceBackAnimation.setDuration(900);
            bounceAnimation.setDuration(900);
            bounceAnimation.setFillAfter(true);
            bounceAnimation.setFillEnabled(true);

            // Both animation objects are shared by all draggable elements, and each call replaces
            // their listeners, so the loop continues on the element of the latest call.
            bounceBackAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    if (bouncing && !dragging) {
                        animation.reset();
                        element.startAnimation(bounceAnimation);
                    }
                }
            });

            // The first animation is started through the handler, since stepSimulation calls this
            // from the Timer thread.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (!dragging) {
                        element.startAnimation(bounceBackAnimation);
                    }
                }
            });

            bounceAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    if (bouncing && !dragging) {
                        animation.reset();
                        element.startAnimation(bounceBackAnimation);
                    }
                }
            });
        }
    }

}
