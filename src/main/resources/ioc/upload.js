var ioc = {
    // uploads of the actions marked @AdaptBy(type = UploadAdaptor.class, args = {"ioc:fileUpload"}):
    // one adaptor for each action, all on one temporary file pool
    fileUpload: {
        type: "org.nutz.mvc.upload.UploadAdaptor",
        singleton: false,
        args: [{refer: "uploadingContext"}]
    },
    uploadingContext: {
        type: "org.nutz.mvc.upload.UploadingContext",
        args: ["target/run/upload"]
    }
};
