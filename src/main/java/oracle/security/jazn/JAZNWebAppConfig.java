package oracle.security.jazn;

/**
 * The JAZN settings of one web application.
 */
public class JAZNWebAppConfig
{
    private String _authMethod;

    public JAZNWebAppConfig(String authMethod)
    {
        _authMethod = authMethod;
    }

    public String getAuthenticationMethod()
    {
        return _authMethod;
    }
}
