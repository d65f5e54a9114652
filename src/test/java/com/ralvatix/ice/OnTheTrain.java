package com.ralvatix.ice;

import android.app.Application;

import org.junit.After;
import org.junit.Before;

/** A test on the train: the test hosts with the train's server run, and the phone's user is registered. */
public abstract class OnTheTrain {

    protected TrainNet net;
    protected Application app;

    @Before
    public void boardTheTrain() throws Exception {
        net = TrainNet.start();
        app = AppTestSupport.registeredPhone(TrainNet.SERVER);
    }

    @After
    public void leaveTheTrain() throws Exception {
        net.close();
    }
}
