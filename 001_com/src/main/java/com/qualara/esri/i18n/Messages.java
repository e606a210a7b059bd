package com.qualara.esri.i18n;

import com.qualara.utilities.i18n.LocMsgId;

/** NLS Message Ids of the geo data readers. The texts are in Messages.properties beside this class.
 */
public enum Messages implements LocMsgId {

    SHAPE_FILE_INVALID( "AEQGE0001E" ),   /* (msg) The shape file is not valid. */
    SHAPE_FILE_PARSE_ERROR( "AEQGE0002E" ),   /* (msg) The shape file could not be parsed. */
    DBF_FILE_DOES_NOT_EXIST( "AEQGE0003E" ),   /* (msg) The dbf file does not exist. */
    DBF_FILE_PARSE_ERROR( "AEQGE0004E" ),   /* (msg) The dbf file could not be parsed. */
    GEOMETRY_TYPE_NOT_SUPPORT( "AEQGE0005E" ),   /* (msg) Geometry type {0} is not supported. */
    MAP_RESOURCE_QUERY_FAILED( "AEQGE0006E" ),   /* (msg) The map resource query failed: {0} */
    MAP_SERVICE_CANNOT_ACCESS( "AEQGE0007E" ),   /* (msg) The map service {0} cannot be accessed. */
    MAP_SERVICE_QUERY_FAILED( "AEQGE0008E" ),   /* (msg) The map service query failed: {0} */
    OCCUR_HTTP_EXCEPTION( "AEQGE0009E" ),   /* (msg) An HTTP error occurred: {0} */
    OCCUR_IO_EXCEPTION( "AEQGE0010E" ),   /* (msg) An I/O error occurred: {0} */
    UNKNOWN_ERROR( "AEQGE0011E" ),   /* (msg) An unknown error occurred. */
    FILESYSTEM_FILE_NOT_FOUND( "AEQGE0101E" ),   /* (msg) The file was not found. */
    FILESYSTEM_FOLDER_NOT_FOUND( "AEQGE0102E" ),   /* (msg) The folder was not found. */
    FILESYSTEM_OBJECT_NOT_FOUND( "AEQGE0103E" ),   /* (msg) The file or folder was not found. */
    FILESYSTEM_FILE_ALREADY_EXISTS( "AEQGE0104E" ),   /* (msg) The file already exists. */
    FILESYSTEM_FOLDER_ALREADY_EXISTS( "AEQGE0105E" ),   /* (msg) The folder already exists. */
    FILESYSTEM_DESTINATION_NOT_FOUND( "AEQGE0106E" ),   /* (msg) The destination was not found. */
    FILESYSTEM_INVALID_PATH( "AEQGE0107E" ),   /* (msg) The path is not valid. */
    FILESYSTEM_INVALID_OFFSETS( "AEQGE0108E" ),   /* (msg) The offset or length is not valid. */
    FILESYSTEM_CANNOT_CREATE_FILE( "AEQGE0109E" ),   /* (msg) The file cannot be created. */
    FILESYSTEM_CANNOT_CREATE_FOLDER( "AEQGE0110E" ),   /* (msg) The folder cannot be created. */
    FILESYSTEM_CANNOT_APPEND_FILE( "AEQGE0111E" ),   /* (msg) The file cannot be appended to. */
    FILESYSTEM_CANNOT_COPY_MOVE_DIRECTORY_TO_ITS_SUBDIRECTORY( "AEQGE0112E" ),   /* (msg) A folder cannot be copied or moved into its own subfolder. */
    ;

    private String code;

    private Messages( String c )
    {
        code = c;
    }

    public String getCode()
    {
        return code;
    }

    /* No message of this enum has a sub code.
     */
    public String getSubCode()
    {
        return null;
    }

    /* The properties bundle shares the enum's fully qualified name.
     */
    public String getBundleName()
    {
        return this.getClass().getName();
    }
}
