/*
 * Runs SendPurchaseOrder with its @Resource fields set as the container injects them.
 */
package servlets;

import static org.junit.Assert.*;

import java.io.*;
import java.lang.reflect.*;
import javax.annotation.Resource;
import javax.jms.*;
import javax.servlet.http.HttpServletResponse;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQQueue;
import org.junit.Test;
import purchaseorder.PurchaseOrder;

public class SendPurchaseOrderTest {
	private final Queue queue = new ActiveMQQueue("FooQueue");

	private String get(QueueConnectionFactory factory) throws Exception {
		SendPurchaseOrder servlet = new SendPurchaseOrder();
		for (Field field : SendPurchaseOrder.class.getDeclaredFields()) {
			if (field.isAnnotationPresent(Resource.class)) {
				field.setAccessible(true);
				field.set(servlet, field.getType() == Queue.class ? queue : factory);
			}
		}
		StringWriter body = new StringWriter();
		PrintWriter writer = new PrintWriter(body, true);
		servlet.doGet(null, (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> writer));
		return body.toString();
	}

	@Test
	public void sendsThePurchaseOrderToFooQueue() throws Exception {
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://localhost?broker.persistent=false");
		factory.setTrustAllPackages(true);
		Connection connection = factory.createConnection();
		connection.start();
		MessageConsumer consumer = connection.createSession(false, Session.AUTO_ACKNOWLEDGE).createConsumer(queue);
		assertEquals(String.format("<p>Creating connection...</p>%n<p>Establishing a session...</p>%n"
				+ "<p>Creating the message...</p>%n<p>Sending the message...</p>%n<p>All done, cleaning up...</p>%n"),
				get(factory));
		assertTrue(((ObjectMessage) consumer.receive(5000)).getObject() instanceof PurchaseOrder);
		assertNull(consumer.receive(500));
		connection.close();
	}

	@Test
	public void stopsAfterTheFirstLineWhenTheBrokerIsMissing() throws Exception {
		assertEquals(String.format("<p>Creating connection...</p>%n"),
				get(new ActiveMQConnectionFactory("vm://missing?create=false")));
	}
}
