/*
 * Runs LDAP reads and writes through contexts borrowed from DirContextPool, with one LDAPUtil per
 * JAZNConfig handed out by getLDAPUtil. Each single-operation method borrows a context, makes one
 * JNDI call and returns the context in a finally block. On CommunicationException it invalidates
 * that config's pool, sleeps and tries again, up to the configured attempt count. bulkDelete uses
 * the same retry loop to list an entry's children, then deletes the subtree bottom-up. The
 * application lookups read attributes of an application entry and of a group entry, and turn
 * failures into false or null.
 */
package oracle.security.jazn.spi.ldap;

import java.security.AccessController;
import java.util.HashMap;

import javax.naming.CommunicationException;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;

import oracle.ldap.util.Property;
import oracle.ldap.util.PropertySetCollection;
import oracle.ldap.util.Util;
import oracle.ldap.util.jndi.ConnectionUtil;
import oracle.security.jazn.JAZNConfig;
import oracle.security.jazn.JAZNException;
import oracle.security.jazn.JAZNNamingException;
import oracle.security.jazn.action.GetJAZNConfigPropertyAction;
import oracle.security.jazn.util.Dbg;
import oracle.security.jazn.util.Env;
import oracle.security.jazn.util.Misc;

public class LDAPUtil {
	/**
	 * Configuration whose pool every method borrows from and whose properties supply the retry
	 * settings; the constructor replaces null with JAZNConfig.getJAZNConfig().
	 */
	private JAZNConfig _config = null;

	/**
	 * Attempts per operation, from Env.LDAP_CONNECT_MAX_RETRY, default 5.
	 */
	private int _maxretry;

	/**
	 * Milliseconds slept between failed attempts, from Env.LDAP_CONNECT_SLEEP, default 5000.
	 */
	private int _sleeptime;

	/**
	 * Instance cache keyed by the config passed to getLDAPUtil; it is read and written only inside
	 * that synchronized method.
	 */
	private static HashMap _utilMap = new HashMap();

	/**
	 * _config must be assigned before the getJAZNProperty calls, because those read from it. A
	 * non-numeric property value makes Integer.parseInt throw NumberFormatException, and then no
	 * instance is created or cached.
	 */
	private LDAPUtil(JAZNConfig config) {
		if (config == null)
			config = JAZNConfig.getJAZNConfig();
		_config = config;

		_maxretry = Integer.parseInt(getJAZNProperty(
				Env.LDAP_CONNECT_MAX_RETRY, "5"));
		_sleeptime = Integer.parseInt(getJAZNProperty(
				Env.LDAP_CONNECT_SLEEP, "5000"));
	}

	JAZNConfig getJAZNConfig() {
		return _config;
	}

	/**
	 * Keys are matched with the config's equals and hashCode. A null key is stored as null even
	 * though the constructor resolves it to JAZNConfig.getJAZNConfig(), so getLDAPUtil(null) and a
	 * call passing that same default config yield two separate instances.
	 */
	public static synchronized LDAPUtil getLDAPUtil(JAZNConfig config) {
		if (_utilMap.containsKey(config)) {
			return (LDAPUtil) _utilMap.get(config);
		} else {
			LDAPUtil util = new LDAPUtil(config);
			_utilMap.put(config, util);
			return util;
		}
	}

	/**
	 * Each attempt takes a fresh context from the pool. Any other NamingException propagates at
	 * once without a retry. With the defaults of 5 attempts and 5000 ms, a dead connection costs
	 * four sleeps, about 20 seconds, before the fifth failure is rethrown; an interrupt during a
	 * sleep rethrows it at once. If the retry count is zero or less, the loop never runs and null
	 * is returned without contacting the directory.
	 */
	public DirContext createSubcontext(String name, Attributes attrs)
			throws NamingException, JAZNException {
		DirContext ctx = null;
		DirContext ctx2 = null;

		for (int i = 0; i < _maxretry; i++) {
			try {
				// The pool is looked up again on every attempt, after any invalidatePool call made
				// by an earlier failed attempt.
				ctx = DirContextPool.getPool(getJAZNConfig()).acquireContext();
				ctx2 = ctx.createSubcontext(name, attrs);

				// Ends the loop after success: the loop increment then takes i past _maxretry, so
				// the condition fails.
				i = _maxretry;
			} catch (CommunicationException ce) {
				// Clearing ctx stops the finally block from handing the context whose call failed
				// back to the pool.
				ctx = null;
				DirContextPool.invalidatePool(getJAZNConfig());
				// Only the last attempt rethrows; earlier ones fall through to the sleep. With a
				// retry count of 1, the first failure is rethrown with no sleep.
				if (i == _maxretry - 1)
					throw ce;

				try {
					Thread.sleep(_sleeptime);
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
					throw ce;
				}

			} catch (JAZNException jaznex) {
				throw jaznex;
			} finally {
				// Runs after every attempt, so each acquired context is released before the next
				// acquire or the return.
				if (ctx != null)
					DirContextPool.getPool(getJAZNConfig()).releaseContext(ctx);
			}
		}// for

		return ctx2;
	}

	/**
	 * Same retry loop as createSubcontext. With a retry count of zero or less, nothing is deleted
	 * and no exception is thrown.
	 */
	public void destroySubcontext(String name) throws NamingException,
			JAZNException {
		DirContext ctx = null;

		for (int i = 0; i < _maxretry; i++) {
			try {
				ctx = DirContextPool.getPool(getJAZNConfig()).acquireContext();
				ctx.destroySubcontext(name);

				i = _maxretry;
			} catch (CommunicationException ce) {
				ctx = null;
				DirContextPool.invalidatePool(getJAZNConfig());
				if (i == _maxretry - 1)
					throw ce;

				try {
					Thread.sleep(_sleeptime);
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
					throw ce;
				}

			} catch (JAZNException jaznex) {
				throw jaznex;
			} finally {
				if (ctx != null)
					DirContextPool.getPool(getJAZNConfig()).releaseContext(ctx);
			}
		}// for

	}

	/**
	 * Same retry loop. The context is released in finally before the enumeration reaches the
	 * caller, who reads it afterwards.
	 */
	public NamingEnumeration search(String name, String filter,
			SearchControls cons) throws NamingException, JAZNException {
		DirContext ctx = null;
		NamingEnumeration ne = null;

		for (int i = 0; i < _maxretry; i++) {
			try {
				ctx = DirContextPool.getPool(getJAZNConfig()).acquireContext();
				ne = ctx.search(name, filter, cons);

				i = _maxretry;
			} catch (CommunicationException ce) {
				ctx = null;
				DirContextPool.invalidatePool(getJAZNConfig());
				if (i == _maxretry - 1)
					throw ce;

				try {
					Thread.sleep(_sleeptime);
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
					throw ce;
				}

			} catch (JAZNException jaznex) {
				throw jaznex;
			} finally {
				if (ctx != null)
					DirContextPool.getPool(getJAZNConfig()).releaseContext(ctx);
			}
		}// for

		return ne;
	}

	/**
	 * Same retry loop as the filter search, matching on attribute values and returning only the
	 * named attributes.
	 */
	public NamingEnumeration search(String name, Attributes matchingAttributes,
			String[] attributesToReturn) throws NamingException, JAZNException {
		DirContext ctx = null;
		NamingEnumeration ne = null;

		for (int i = 0; i < _maxretry; i++) {
			try {
				ctx = DirContextPool.getPool(getJAZNConfig()).acquireContext();
				ne = ctx.search(name, matchingAttributes, attributesToReturn);

				i = _maxretry;
			} catch (CommunicationException ce) {
				ctx = null;
				DirContextPool.invalidatePool(getJAZNConfig());
				if (i == _maxretry - 1)
					throw ce;

				try {
					Thread.sleep(_sleeptime);
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
					throw ce;
				}

			} catch (JAZNException jaznex) {
				throw jaznex;
			} finally {
				if (ctx != null)
					DirContextPool.getPool(getJAZNConfig()).releaseContext(ctx);
			}
		}// for

		return ne;
	}

	/**
	 * Same retry loop; returns null without searching if the retry count is zero or less.
	 */
	public NamingEnumeration search(String name, Attributes matchingAttributes)
			throws NamingException, JAZNException {
		DirContext ctx = null;
		NamingEnumeration ne = null;

		for (int i = 0; i < _maxretry; i++) {
			try {
				ctx = DirContextPool.getPool(getJAZNConfig()).acquireContext();
				ne = ctx.search(name, matchingAttributes);

				i = _maxretry;
			} catch (CommunicationException ce) {
				ctx = null;
				DirContextPool.invalidatePool(getJAZNConfig());
				if (i == _maxretry - 1)
					throw ce;

				try {
					Thread.sleep(_sleeptime);
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
					throw ce;
				}

			} catch (JAZNException jaznex) {
				throw jaznex;
			} finally {
				if (ctx != null)
					DirContextPool.getPool(getJAZNConfig()).releaseContext(ctx);
			}
		}// for

		return ne;
	}

	/**
	 * Same retry loop; the returned enumeration gives names and class names of the entry's
	 * immediate children.
	 */
	public NamingEnumeration list(String name) throws NamingException,
			JAZNException {
		DirContext ctx = null;
		NamingEnumeration ne = null;

		for (int i = 0; i < _maxretry; i++) {
			try {
				ctx = DirContextPool.getPool(getJAZNConfig()).acquireContext();
				ne = ctx.list(name);

				i = _maxretry;
			} catch (CommunicationException ce) {
				ctx = null;
				DirContextPool.invalidatePool(getJAZNConfig());
				if (i == _maxretry - 1)
					throw ce;

				try {
					Thread.sleep(_sleeptime);
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
					throw ce;
				}

			} catch (JAZNException jaznex) {
				throw jaznex;
			} finally {
				if (ctx != null)
					DirContextPool.getPool(getJAZNConfig()).releaseContext(ctx);
			}
		}// for

		return ne;
	}

	/**
	 * Same retry loop; only the attributes named in attrs are requested.
	 */
	public Attributes getAttributes(String name, String[] attrs)
			throws NamingException, JAZNException {
		DirContext ctx = null;
		Attributes attrs2 = null;

		for (int i = 0; i < _maxretry; i++) {
			try {
				ctx = DirContextPool.getPool(getJAZNConfig()).acquireContext();
				attrs2 = ctx.getAttributes(name, attrs);

				i = _maxretry;
			} catch (CommunicationException ce) {
				ctx = null;
				DirContextPool.invalidatePool(getJAZNConfig());
				if (i == _maxretry - 1)
					throw ce;

				try {
					Thread.sleep(_sleeptime);
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
					throw ce;
				}

			} catch (JAZNException jaznex) {
				throw jaznex;
			} finally {
				if (ctx != null)
					DirContextPool.getPool(getJAZNConfig()).releaseContext(ctx);
			}
		}// for

		return attrs2;
	}

	/**
	 * Same retry loop; returns null if no attempt runs.
	 */
	public Attributes getAttributes(String name) throws NamingException,
			JAZNException {
		DirContext ctx = null;
		Attributes attrs = null;

		for (int i = 0; i < _maxretry; i++) {
			try {
				ctx = DirContextPool.getPool(getJAZNConfig()).acquireContext();
				attrs = ctx.getAttributes(name);

				i = _maxretry;
			} catch (CommunicationException ce) {
				ctx = null;
				DirContextPool.invalidatePool(getJAZNConfig());
				if (i == _maxretry - 1)
					throw ce;

				try {
					Thread.sleep(_sleeptime);
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
					throw ce;
				}

			} catch (JAZNException jaznex) {
				throw jaznex;
			} finally {
				if (ctx != null)
					DirContextPool.getPool(getJAZNConfig()).releaseContext(ctx);
			}
		}// for

		return attrs;
	}

	/**
	 * Same retry loop. A retried attempt sends the whole mods array again.
	 */
	public void modifyAttributes(String name, ModificationItem[] mods)
			throws NamingException, JAZNException {
		DirContext ctx = null;

		for (int i = 0; i < _maxretry; i++) {
			try {
				ctx = DirContextPool.getPool(getJAZNConfig()).acquireContext();
				ctx.modifyAttributes(name, mods);

				i = _maxretry;
			} catch (CommunicationException ce) {
				ctx = null;
				DirContextPool.invalidatePool(getJAZNConfig());
				if (i == _maxretry - 1)
					throw ce;

				try {
					Thread.sleep(_sleeptime);
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
					throw ce;
				}

			} catch (JAZNException jaznex) {
				throw jaznex;
			} finally {
				if (ctx != null)
					DirContextPool.getPool(getJAZNConfig()).releaseContext(ctx);
			}
		}// for

	}

	/**
	 * Same retry loop; mod_op is passed through unchanged to DirContext.modifyAttributes.
	 */
	public void modifyAttributes(String name, int mod_op, Attributes attrs)
			throws NamingException, JAZNException {
		DirContext ctx = null;

		for (int i = 0; i < _maxretry; i++) {
			try {
				ctx = DirContextPool.getPool(getJAZNConfig()).acquireContext();
				ctx.modifyAttributes(name, mod_op, attrs);

				i = _maxretry;
			} catch (CommunicationException ce) {
				ctx = null;
				DirContextPool.invalidatePool(getJAZNConfig());
				if (i == _maxretry - 1)
					throw ce;

				try {
					Thread.sleep(_sleeptime);
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
					throw ce;
				}

			} catch (JAZNException jaznex) {
				throw jaznex;
			} finally {
				if (ctx != null)
					DirContextPool.getPool(getJAZNConfig()).releaseContext(ctx);
			}
		}// for

	}

	/**
	 * Same retry loop around DirContext.bind.
	 */
	public void bind(String name, Object obj, Attributes attrs)
			throws NamingException, JAZNException {
		DirContext ctx = null;

		for (int i = 0; i < _maxretry; i++) {
			try {
				ctx = DirContextPool.getPool(getJAZNConfig()).acquireContext();
				ctx.bind(name, obj, attrs);

				i = _maxretry;
			} catch (CommunicationException ce) {
				ctx = null;
				DirContextPool.invalidatePool(getJAZNConfig());
				if (i == _maxretry - 1)
					throw ce;

				try {
					Thread.sleep(_sleeptime);
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
					throw ce;
				}

			} catch (JAZNException jaznex) {
				throw jaznex;
			} finally {
				if (ctx != null)
					DirContextPool.getPool(getJAZNConfig()).releaseContext(ctx);
			}
		}// for

	}

	/**
	 * Returns the text between the key and the first comma anywhere in name. Example: name
	 * "cn=foo,dc=x", key "cn" gives i=0, j=6, start=3 and returns "foo"; without a comma, "cn=foo"
	 * gives j=-1, so the second branch returns "foo". Null or empty name is returned as is.
	 */
	public static String extractName(String name, String key) {
		try {
			String retval = name;
			if (name != null && name.length() > 0) {
				int i = name.indexOf(key);
				int j = name.indexOf(",");
				// The +1 skips the single character after the key, normally '='.
				int start = i + key.length() + 1;
				if (start >= 0 && j <= name.length() && start < j)
					retval = name.substring(start, j);
				else if (start >= 0 && start <= name.length())
					retval = name.substring(start);
			}
			return retval;
		} catch (Exception ex) {
			return name;
		}
	}

	/**
	 * Deletes an entry and everything below it, depth first. A null DN returns at once.
	 */
	public void bulkDelete(String userDN) throws NamingException,
			JAZNException {
		if (userDN == null)
			return;

		DirContext ctx = null;
		NamingEnumeration entity_enumeration = null;
		NameClassPair ncp = null;
		try {
			for (int i = 0; i < _maxretry; i++) {
				try {
					ctx = DirContextPool.getPool(getJAZNConfig())
							.acquireContext();
					// Only the listing is retried; the recursive calls and the final delete run
					// once.
					entity_enumeration = ctx.list(userDN);

					i = _maxretry;
				} catch (CommunicationException ce) {
					ctx = null;
					DirContextPool.invalidatePool(getJAZNConfig());
					// After the last failed attempt the error is wrapped in JAZNNamingException
					// with a resource-bundle message, unlike the other methods, which rethrow the
					// raw exception. An interrupted sleep still rethrows it raw.
					if (i == _maxretry - 1) {
						String errMsg = Misc
								.getResourceBundle()
								.getString(
										"The system is unable to communicate with the directory or naming service.");
						throw new JAZNNamingException(errMsg, ce);
					}

					try {
						Thread.sleep(_sleeptime);
					} catch (InterruptedException ex) {
						Thread.currentThread().interrupt();
						throw ce;
					}

				}
			}// for

			// Each child is deleted, recursively, before its parent, because LDAP deletes only
			// leaf entries. Every level of recursion holds its own pooled context until it
			// returns, so a tree three levels deep holds three contexts at once.
			while (entity_enumeration != null
					&& entity_enumeration.hasMoreElements()) {
				ncp = (NameClassPair) entity_enumeration.next();
				// list returns names relative to userDN, so the child's full DN is its name, a
				// comma, and userDN; for example "cn=a" under "ou=x" becomes "cn=a,ou=x".
				bulkDelete(new StringBuffer().append(ncp.getName()).append(
						",").append(userDN).toString());
			}// while

			ctx.destroySubcontext(userDN);
		} catch (NamingException nex) {
			throw nex;
		} catch (JAZNException jaznex) {
			throw jaznex;
		} finally {
			// Releases this level's context whether the delete succeeded or threw.
			if (ctx != null)
				DirContextPool.getPool(getJAZNConfig()).releaseContext(ctx);
		}
	}

	protected final String getJAZNProperty(final String name,
			final String defValue) {
		// The read runs in doPrivileged, so it uses this class's permissions rather than those of
		// the callers on the stack.
		return (String) AccessController.doPrivileged(new GetJAZNConfigPropertyAction(_config, name, defValue));
	}

	// escapes the characters that are special in an LDAP search filter value
	private static String escapeFilterValue(String value) {
		if (value == null)
			return null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Each of the five characters becomes a backslash and two hex digits; for example
			// "a*(b)" becomes "a\2a\28b\29". All other characters pass through unchanged.
			switch (c) {
			case '\\':
				sb.append("\\5c");
				break;
			case '*':
				sb.append("\\2a");
				break;
			case '(':
				sb.append("\\28");
				break;
			case ')':
				sb.append("\\29");
				break;
			case '\0':
				sb.append("\\00");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * This method is to find whether the incoming application is trusted
	 * application
	 * 
	 * This function is to find the incoming app DN is present in the group of
	 * trusted applications in OID
	 * 
	 * @param appDN
	 *            of the application
	 * @return true or false depending on whether the incoming app is trusted
	 *         app
	 */
	public boolean isAppTrusted(String appDN) throws JAZNException {
		DirContext ctx = null;

		try {
			// Any exception, including failure to acquire a context, is logged when Dbg.LOG is set
			// and becomes false.
			ctx = DirContextPool.getPool(getJAZNConfig()).acquireContext();
			return isAppTrusted(ctx, appDN);
		} catch (Exception ex) {
			if (Dbg.LOG)
				ex.printStackTrace();
			return false;
		} finally {
			if (ctx != null)
				DirContextPool.getPool(getJAZNConfig()).releaseContext(ctx);
		}
	}

	/**
	 * This method is to find whether the incoming application is trusted
	 * application
	 * 
	 * This function is to find the incoming app DN is present in the group of
	 * trusted applications in OID
	 * 
	 * @param appDN
	 *            of the application
	 * @return true or false depending on whether the incoming app is trusted
	 *         app
	 */
	public boolean isAppTrusted(DirContext ctx, String appDN) throws Exception {
		try {
			PropertySetCollection my_psc = null;
			try {
				// Base-object read of the application entry's orcltrustedapplicationgroup
				// attribute. A NamingException leaves my_psc null, which leads to the false return
				// below.
				my_psc = Util.getEntryDetails(ctx, appDN, "objectclass=*",
						SearchControls.OBJECT_SCOPE,
						new String[] { "orcltrustedapplicationgroup" });

			} catch (NamingException nme) {
				if (Dbg.LOG)
					nme.printStackTrace();
			}

			if (Dbg.LOG)
				Util.printResults(my_psc);

			String trustedGroupDN = null;
			// Only the first value of the first property of the first result is used, even if the
			// attribute has several values.
			if (my_psc != null)
				trustedGroupDN = (String) my_psc.getPropertySet(0).getProperty(
						0).getValue(0);

			if (trustedGroupDN == null) {
				if (Dbg.LOG)
					System.out
							.println("trustedGroupDN is not specified in the App DN");

				return false;
			}

			// Base-object search on the group entry itself; it returns the entry only if appDN is
			// one of its uniquemember values. Escaping keeps characters such as '*' in the DN from
			// acting as wildcards.
			my_psc = Util.getEntryDetails(ctx, trustedGroupDN,
					"uniquemember=" + escapeFilterValue(appDN), SearchControls.OBJECT_SCOPE,
					new String[] { "dn" });

			// One or more returned entries means appDN is a member of the group.
			if (my_psc == null || my_psc.size() < 1) {
				if (Dbg.LOG)
					System.out.println("JAAS-LDAP: Incoming App not Trusted");

				return false;
			} else {
				if (Dbg.LOG)
					System.out.println("JAAS-LDAP: Incoming App Trusted");

				return true;
			}
		} catch (Throwable t) {
			if (Dbg.LOG)
				t.printStackTrace();
			return false;
		}
	}

	/**
	 * This method is to fetch the password verifier from OID
	 * 
	 * This function is used in case of application authentication to get
	 * password verifier of the application.
	 * 
	 * @param appDN
	 *            of the application
	 * @return password verifier of the application fetched from OID
	 */
	public String getVerifier(String appDN) throws JAZNException {
		DirContext ctx = null;

		try {
			ctx = DirContextPool.getPool(getJAZNConfig()).acquireContext();
			// Delegates on a pooled context; any exception becomes null, and the context is always
			// released.
			return getVerifier(ctx, appDN);
		} catch (Exception ex) {
			if (Dbg.LOG)
				ex.printStackTrace();
			return null;
		} finally {
			if (ctx != null)
				DirContextPool.getPool(getJAZNConfig()).releaseContext(ctx);
		}
	}

	/**
	 * This method is to fetch the password verifier from OID
	 * 
	 * This function is used in case of application authentication to get
	 * password verifier of the application.
	 * 
	 * @param appDN
	 *            of the application
	 * @return password verifier of the application fetched from OID
	 */
	public String getVerifier(DirContext ctx, String appDN) throws Exception {
		PropertySetCollection my_psc = null;
		try {
			// Base-object read of the authpassword;oid values of the application entry.
			my_psc = Util.getEntryDetails(ctx, appDN, "objectclass=*",
					SearchControls.OBJECT_SCOPE,
					new String[] { "authpassword;oid" });
		} catch (NamingException nme) {
			if (Dbg.LOG)
				nme.printStackTrace();
		}

		if (Dbg.LOG)
			Util.printResults(my_psc);

		// Takes the first property of the first result, which holds the requested authpassword;oid
		// values.
		Property property = my_psc.getPropertySet(0).getProperty(0);

		String password_verifier = null;

		if (property.size() > 0) {
			for (int i = 0 ; i < property.size(); i++) {
				String propValue = (String) property.getValue(i);
				// The first value carrying the prefix wins. The prefix is 10 characters long, so
				// "{SASL/MD5}abc" yields "abc".
				if (propValue.startsWith("{SASL/MD5}")) {
					// strip the "{SASL/MD5}" prefix
					password_verifier = propValue
							.substring(10);
					break;
				}
			}	
		}

		// No value had the prefix, so null is returned.
		if (password_verifier == null) {
			if (Dbg.LOG)
				System.out
						.println("JAAS-LDAP: Password verifier does not exist for DN="
								+ appDN);

			return null;
		}

		if (Dbg.LOG) {
			System.out
					.println("Incoming App password verifier fetched from OID");
			System.out.println();
		}

		return password_verifier;

	}

	/**
	 * Command-line check: the four arguments go to ConnectionUtil.getDefaultDirCtx, then
	 * getVerifier and isAppTrusted run against fixed DNs and their results are discarded. Any
	 * error, including fewer than four arguments, is printed.
	 */
	public static void main(String args[]) throws Exception {
		try {
			ConnectionUtil
					.getDefaultDirCtx(args[0], args[1], args[2], args[3]);
			JAZNConfig config = JAZNConfig.getJAZNConfig();

			getLDAPUtil(config)
					.getVerifier(
							"orclApplicationCommonName=DumApp1, cn=DAS, cn=Products,cn=OracleContext");

			getLDAPUtil(config)
					.isAppTrusted(
							"orclApplicationCommonName=DASApp, cn=DAS, cn=Products,cn=OracleContext");

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
