package com.torbeto.mobile.ezuc.agent;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.mobile.ezuc.db.UCDBHelper;
import com.torbeto.mobile.ezuc.phone.CallState;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

/**
 * Starts the phone behind the voice licence check: the SIP account is stored as
 * WebConnectionListener.sipAccountResult stores it, and PhoneAgent starts its engine (the
 * stand-in) and registers. No licence is granted.
 */
public class PhoneEngineFixture {

    public static PhoneAgent start(Path home) {
        System.setProperty("user.home", home.toString());
        PreferencesUtil.load();
        Context ctx = UCChatClient.context;
        UCDBHelper db = UCDBHelper.getDB(ctx);
        db.onCreate(db.getWritableDatabase());
        PreferencesUtil.setHost(ctx, "127.0.0.1");
        PreferencesUtil.setSipPhoneInfo(ctx, "1001", "secret", "127.0.0.1", "127.0.0.1", "5060", "5061", null);
        await(() -> {
            PhoneAgent.getInstance().startPhoneEngine();
            return PhoneAgent.isRegistered == PhoneAgent.STAT_REGISTERED;
        });
        return PhoneAgent.getInstance();
    }

    /** Hangs up every line and waits until all are idle. */
    public static void hangupAll(PhoneAgent agent) {
        for (CallLine line : agent.getCallLineAry()) {
            agent.hangupLine(line.getLineId());
        }
        await(agent::isCallIdle);
    }

    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
