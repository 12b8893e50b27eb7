package oracle.security.jazn.action;

import java.security.PrivilegedAction;

import oracle.security.jazn.JAZNConfig;

/**
 * Reads a property of a JAZNConfig, or the default when it is not set.
 */
public class GetJAZNConfigPropertyAction implements PrivilegedAction
{
    private JAZNConfig _config;
    private String _key;
    private String _default;

    public GetJAZNConfigPropertyAction(JAZNConfig config, String key, String dflt)
    {
        _config = config;
        _key = key;
        _default = dflt;
    }

    public Object run()
    {
        String value = _config.getProperty(_key);
        return (value == null) ? _default : value;
    }
}
