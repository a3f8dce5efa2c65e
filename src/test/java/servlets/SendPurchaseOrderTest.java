/*
 * Tests the SendPurchaseOrder servlet against an in-memory ActiveMQ broker: get injects the
 * servlet's @Resource fields, runs doGet with a stub response and returns the captured HTML, then
 * each test checks the broker side.
 */
package servlets;

import static org.junit.Assert.*;

import java.io.*;
import java.lang.reflect.*;
import javax.annotation.Resource;
import javax.jms.*;
import javax.servlet.*;
import javax.servlet.http.*;
import org.apache.activemq.*;
import org.apache.activemq.broker.BrokerRegistry;
import org.apache.activemq.command.*;
import org.junit.Test;
import purchaseorder.PurchaseOrder;

public class SendPurchaseOrderTest {
	private final Queue queue = new ActiveMQQueue("FooQueue");
	private final ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://localhost?broker.persistent=false");

	private String get(QueueConnectionFactory factory) throws Exception {
		SendPurchaseOrder servlet = new SendPurchaseOrder();
		for (Field field : SendPurchaseOrder.class.getDeclaredFields()) {
			if (field.isAnnotationPresent(Resource.class)) {
				field.setAccessible(true);
				// Queue-typed fields get FooQueue; every other annotated field gets the factory
				// argument.
				field.set(servlet, field.getType() == Queue.class ? queue : factory);
			}
		}
		StringWriter body = new StringWriter();
		PrintWriter writer = new PrintWriter(body, true);
		// The proxy answers every response method with the writer, so getWriter returns the
		// capture buffer.
		servlet.doGet(null, (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> writer));
		return body.toString();
	}

	@Test
	public void sendsThePurchaseOrderToFooQueue() throws Exception {
		// Lets the consumer deserialize the PurchaseOrder object body.
		factory.setTrustAllPackages(true);
		Connection connection = factory.createConnection();
		connection.start();
		MessageConsumer consumer = connection.createSession(false, Session.AUTO_ACKNOWLEDGE).createConsumer(queue);
		assertEquals(String.format("<p>Creating connection...</p>%n<p>Establishing a session...</p>%n"
				+ "<p>Creating the message...</p>%n<p>Sending the message...</p>%n<p>All done, cleaning up...</p>%n"),
				get(factory));
		assertTrue(((ObjectMessage) consumer.receive(5000)).getObject() instanceof PurchaseOrder);
		// A second short wait confirms only one message was sent.
		assertNull(consumer.receive(500));
		connection.close();
	}

	@Test
	public void failsAndClosesTheConnectionWhenAStepFails() throws Exception {
		assertThrows(ServletException.class, () -> get(new ActiveMQConnectionFactory("vm://missing?create=false")));
		// While taken holds this client ID, the servlet's connection reusing it is rejected, so a
		// later step fails.
		factory.setClientID("taken");
		Connection taken = factory.createConnection();
		taken.start();
		assertThrows(ServletException.class, () -> get(factory));
		taken.close();
		// The vm broker unregisters once its last connection closes, so this confirms the servlet
		// closed its own.
		assertNull(BrokerRegistry.getInstance().lookup("localhost"));
	}
}
