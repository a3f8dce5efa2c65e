/*
 * Handles GET requests by building a fixed purchase order and sending it as a JMS object message
 * to a queue, printing an HTML progress line before each step. The container injects the
 * connection factory and queue; each request opens its own connection and session, then closes the
 * connection after sending.
 */
package servlets;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import javax.annotation.Resource;
import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import purchaseorder.PurchaseOrder;

/**
 * Servlet implementation class SendPurchaseOrder
 */
@WebServlet("/SendPurchaseOrder")
public class SendPurchaseOrder extends HttpServlet {
	private static final long serialVersionUID = 1L;
	
	@Resource(mappedName ="MyJmsConnectionFactory")
	private QueueConnectionFactory factory;
	
	@Resource(mappedName ="FooQueue")
	private Queue myQueue;

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		
		QueueConnection connection = null;
		try {
			out.println("<p>Creating connection...</p>");
			connection = factory.createQueueConnection();
			connection.start();
			
			out.println("<p>Establishing a session...</p>");
			// Non-transacted, so the send takes effect without a commit.
			QueueSession session = connection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
			
			out.println("<p>Creating the message...</p>");
			PurchaseOrder po = new PurchaseOrder();
			po.setPoNumber(1345);
			po.setPoDate(new Date());
			// The order is serialized into the message body, so PurchaseOrder must be
			// Serializable.
			ObjectMessage msg = session.createObjectMessage(po);
			
			out.println("<p>Sending the message...</p>");
			QueueSender sender = session.createSender(myQueue);
			sender.send(msg);
			
			out.println("<p>All done, cleaning up...</p>");
			// Closing the connection also closes its session and sender.
			connection.close();
			
		} catch (JMSException e) {
			throw new ServletException(e);
		} finally {
			try {
				if (connection != null) connection.close();
			} catch (JMSException e) {
				e.printStackTrace();
			}
		}
		
	}

}
