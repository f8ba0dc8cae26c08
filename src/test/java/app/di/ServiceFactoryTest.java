package app.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Context;

import com.google.android.datatransport.runtime.time.Clock;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

public class ServiceFactoryTest {

    @Test
    public void eachGetBuildsANewServiceFromItsProviders() {
        AtomicInteger reads = new AtomicInteger();
        Clock clock = () -> 1L;
        ServiceFactory factory = ServiceFactory.create(() -> {
            reads.incrementAndGet();
            return (Context) null;
        }, () -> clock, () -> clock);
        Service first = factory.get();
        assertNotSame(first, factory.get());
        assertEquals(2, reads.get());

        SecondServiceFactory second = SecondServiceFactory.create(() -> null, () -> first);
        assertNotSame(second.get(), second.get());
    }
}
