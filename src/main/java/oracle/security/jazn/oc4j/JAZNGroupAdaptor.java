package oracle.security.jazn.oc4j;

/**
 * A Group Adaptor that delegates to a GenericGroup.
 */
public class JAZNGroupAdaptor extends JAZNUserManager.JAZNFilterGroup
{
    protected JAZNGroupAdaptor(GenericGroup group)
    {
        super(group);
    }
}
