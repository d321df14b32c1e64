/**
 * Holds a three-float position and adds no behaviour to Component.
 */
public class Vector3 extends Component {
	float posX, posY, posZ;
}
