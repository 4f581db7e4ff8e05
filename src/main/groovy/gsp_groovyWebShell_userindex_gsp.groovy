/*
 * Renders the user index page as HTML by printing static fragments by index and passing closures
 * to Sitemesh capture tags for the head (content-type meta and title) and the body. The body
 * renders menu and submenu templates, a paginator above and below the list, and one escaped name
 * per user from the users list read through the page binding.
 */
import de.zenlavex.webshell.models.User
import org.codehaus.groovy.grails.web.pages.GroovyPage
import org.codehaus.groovy.grails.web.taglib.GroovyPageAttributes
import org.codehaus.groovy.grails.web.taglib.GroovyPageTagBody

class gsp_groovyWebShell_userindex_gsp  extends GroovyPage  {



	public static final Map JSP_TAGS = new HashMap()
	public static final String CONTENT_TYPE = "text/html;charset=UTF-8"
	public static final long LAST_MODIFIED = 1264945260137L

	@Override
	protected void init() {
		this.jspTags = JSP_TAGS
	}

	public String getGroovyPageFileName() {
		return "/WEB-INF/grails-app/views/user/index.gsp"
	}

	public Object run() {
		def params = binding.params
		def request = binding.request
		def flash = binding.flash
		def response = binding.response
		def out = binding.out
		registerSitemeshPreprocessMode(request)
		printHtmlPart(0)
		// body1 is reused: this closure runs inside captureHead, and the later one inside
		// captureBody.
		body1 = new GroovyPageTagBody(this, binding.webRequest, {
			printHtmlPart(1)
			invokeTag('captureMeta','sitemesh',5,(['content':("text/html; charset=UTF-8"),'http-equiv':("Content-Type")] as GroovyPageAttributes),null)
			printHtmlPart(1)
			body2 = createClosureForHtmlPart(2)
			invokeTag('captureTitle','sitemesh',6,[:],body2)
			printHtmlPart(3)
		})
		invokeTag('captureHead','sitemesh',8,[:],body1)
		printHtmlPart(4)
		body1 = new GroovyPageTagBody(this, binding.webRequest, {
			printHtmlPart(1)
			// The style map keys the entry 'users', giving that menu item its own inline style.
			invokeTag('render','g',10,(['model':([style:[users:'text-decoration: none;']]),'template':("/menu")] as GroovyPageAttributes),null)
			printHtmlPart(1)
			invokeTag('render','g',12,(['model':([path:'users',commands:[]]),'template':("/submenu")] as GroovyPageAttributes),null)
			printHtmlPart(5)
			// The total is recomputed with User.count() in each paginate call, so it is queried
			// twice per page.
			invokeTag('paginate','g',16,(['action':("index"),'controller':("user"),'next':("&gt;"),'prev':("&lt;"),'total':(User.count())] as GroovyPageAttributes),null)
			printHtmlPart(6)
			users.each { user ->
				printHtmlPart(7)
				// The name is HTML-encoded so markup characters in it print as text.
				out.print( user.name?.encodeAsHTML() )
				printHtmlPart(8)
			}
			printHtmlPart(9)
			invokeTag('paginate','g',25,(['action':("index"),'controller':("user"),'next':("&gt;"),'prev':("&lt;"),'total':(User.count())] as GroovyPageAttributes),null)
			printHtmlPart(10)
		})
		invokeTag('captureBody','sitemesh',28,[:],body1)
		printHtmlPart(11)
	}
}
